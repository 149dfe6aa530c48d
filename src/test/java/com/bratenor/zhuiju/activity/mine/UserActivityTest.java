/*
 * Drives the account screen through Robolectric against the server that AppTest provides. One test
 * follows a person from registering, through a wrong and then a right password, to token checks on
 * later starts and a logout. The other test tries each form rule and an unknown name. The helpers
 * fill the form and judge login only by which fragment holds the fl container, so every assertion
 * rests on what the screen shows.
 */
package com.bratenor.zhuiju.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.mine.fragment.UserInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserActivityTest extends AppTest {

    /**
     * Puts the same password in both the password and confirmation fields, so a mismatch between
     * them never causes a toast here. It then clicks the single submit button, whose label the
     * screen changes between register and login.
     */
    private static void type(UserActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(name);
        ((EditText) activity.findViewById(R.id.et_userpassword)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirmpassword)).setText(password);
        activity.findViewById(R.id.user_register).performClick();
    }

    /**
     * Logged in means UserInfoFragment holds the fl container; any other fragment, or none, counts
     * as logged out.
     */
    private static boolean loggedIn(UserActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof UserInfoFragment;
    }

    @Test
    public void registerThenLogInThenLogOut() throws Exception {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        TextView action = activity.findViewById(R.id.action_text_tv);
        assertEquals("注册", action.getText().toString()); // no stored token
        // With no token the action text offers registration and is tapped. The submit label then
        // turning to 登  录, with its two spaces, marks the registration as accepted.
        action.performClick();
        type(activity, "xiaoming", "secret1");
        TextView submit = activity.findViewById(R.id.user_register);
        assertTrue(waitFor(() -> submit.getText().toString().equals("登  录")));

        type(activity, "xiaoming", "wrong12");
        // An existing name with a wrong password must give the wrong-password toast, not the
        // unknown-name toast that the other test expects.
        assertTrue(waitFor(() -> "您输入的密码有误".equals(ShadowToast.getTextOfLatestToast())));
        type(activity, "xiaoming", "secret1");
        assertTrue(waitFor(() -> loggedIn(activity)));
        assertEquals("注销", action.getText().toString());

        // the stored token is checked at the next start
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertTrue(waitFor(() -> loggedIn(again)));
        // also when the person leaves the screen before the check answers
        ActivityController<UserActivity> left = Robolectric.buildActivity(UserActivity.class).setup();
        // Pausing, saving state and stopping straight after setup puts the screen in the
        // background while the token check may still be open; the login fragment must still
        // arrive.
        left.pause().saveInstanceState(new Bundle()).stop();
        assertTrue(waitFor(() -> loggedIn(left.get())));
        // a check that gets no answer is no login
        server.stop();
        UserActivity offline = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        assertFalse(loggedIn(offline));

        ((TextView) again.findViewById(R.id.action_text_tv)).performClick();
        // Logout on the second screen runs after the server has stopped, so removing the login and
        // leaving the string 0 under token must not need an answer.
        clickInDialog("确定");
        assertTrue(waitFor(() -> !loggedIn(again)));
        assertEquals("0", again.getSharedPreferences("user", 0).getString("token", null));
    }

    @Test
    public void formRulesAndUnknownUser() throws Exception {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        // abc is refused with the name-length toast while abcd passes, so the next two lines reach
        // the password rules.
        type(activity, "abc", "secret1");
        assertEquals("用户名最小为三个字符", ShadowToast.getTextOfLatestToast());
        type(activity, "abcd", "12345");
        assertEquals("密码最小为6个字符", ShadowToast.getTextOfLatestToast());
        // Eight characters long, so only the Chinese characters can cause this toast.
        type(activity, "abcd", "密码123456");
        assertEquals("密码不能有中文", ShadowToast.getTextOfLatestToast());
        type(activity, "nobody", "secret1");
        assertTrue(waitFor(() -> "您输入的用户名不存在".equals(ShadowToast.getTextOfLatestToast())));
    }
}
