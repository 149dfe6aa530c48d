/*
 * Tests the add button on MainActivity, which gets a token before opening PlaysClassifyActivity.
 * With a box the server knows, the token ends up both in SpUtils and in MyDataCenter. With an
 * unknown serial, the stored token is cleared, a not-connected dialog shows and nothing opens.
 */
package com.bratenor.zhuiju.activity.global.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.follow.online.PlaysClassifyActivity;
import com.bratenor.zhuiju.commonutil.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TokenUtilsTest extends AppTest {

    @Test
    public void addButtonOpensChannelOrShowsNotConnectedWhenCloudRefusesTheBox() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.action_btn1_ll).performClick();
        // peek leaves the intent in place, so the next line can take it with
        // getNextStartedActivity.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(PlaysClassifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SpUtils.getToken(), MyDataCenter.token);

        // The server does not recognise this serial, so the second tap's token request fails.
        server.box.put("sn", "UNKNOWN0000");
        activity.findViewById(R.id.action_btn1_ll).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未连接互联网") != null));
        assertEquals("", SpUtils.getToken());
        // The first intent was already taken, so null means the second tap started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
