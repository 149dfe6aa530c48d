/*
 * Tests SettingActivityNew. Each item starts its own screen. Factory reset resets the box, shows a
 * progress dialog and restarts the app 30 seconds later. Feedback goes to the cloud only once text
 * is entered, and About shows the app's version.
 */
package com.bratenor.zhuiju.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.initialize.WifiListActivity;
import com.bratenor.zhuiju.activity.mine.problems.ProblemsActivity;
import com.bratenor.zhuiju.activity.mine.setting.AboutActivity;
import com.bratenor.zhuiju.activity.mine.setting.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SettingActivityNewTest extends AppTest {

    private SettingActivityNew open() {
        return Robolectric.buildActivity(SettingActivityNew.class).setup().get();
    }

    private static String opened(SettingActivityNew activity, int item) {
        activity.findViewById(item).performClick();
        // Each call takes one started intent, so calls in a row each see only the screen just
        // opened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        SettingActivityNew activity = open();
        activity.findViewById(R.id.switch_equipment).performClick();
        Intent devices = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), devices.getComponent().getClassName());
        assertFalse(devices.getBooleanExtra("is_re_login", true)); // the phone is on no Wi-Fi the app knows
        assertEquals(ProblemsActivity.class.getName(), opened(activity, R.id.use_help));
        assertEquals(FeedBackActivity.class.getName(), opened(activity, R.id.feedback));
        assertEquals(AboutActivity.class.getName(), opened(activity, R.id.about));
    }

    @Test
    public void factoryResetResetsTheBoxAndRestartsTheApp() throws Exception {
        // dlna is set to 1 first, so its return to 0 shows that the box was reset.
        server.box.put("dlna", 1);
        SettingActivityNew activity = open();
        activity.findViewById(R.id.factory_reset).performClick();
        clickInDialog("继续");
        assertTrue(waitFor(() -> server.box.optInt("dlna") == 0));
        // A progress dialog shows while the reset runs.
        assertTrue(waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恢复出厂中...") != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the app restarts 30 s later
        // The restart is started from the application context, so it is read from the
        // application's shadow.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void feedbackGoesToTheCloudAndAboutShowsTheVersion() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.action_text_tv).performClick(); // nothing typed: nothing sent
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("下载很快");
        feedback.findViewById(R.id.action_text_tv).performClick();
        // Sending the text finishes the screen.
        assertTrue(waitFor(feedback::isFinishing));
        // Exactly one request named AppReqServle, since the empty first tap sent nothing.
        assertEquals(1, server.requests.stream().filter("AppReqServle"::equals).count());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // About shows the version as "版本 " followed by 1.0.0.
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
    }
}
