package com.bratenor.zhuiju.activity.global.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.follow.online.PlaysClassifyActivity;
import com.bratenor.zhuiju.activity.global.SnUtil;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TokenUtilsTest extends AppTest {

    @Test
    public void getTokenSignsInWithTheBoxesSnAndKeepsSnWifiAndToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] got = new boolean[1];
        new TokenUtils(activity, new DefaultTokenResult() {
            @Override
            public void onGetTokenSuccess() {
                got[0] = true;
            }

            @Override
            public void onGetTokenFail() {
            }
        }).getToken();
        assertTrue(waitFor(() -> got[0]));
        assertEquals("WXB2016A00012345", SpUtils.getSn());
        assertTrue(TokenUtils.isTokenValid(SpUtils.getToken()));
        // the Wi-Fi password the box sends encrypted is kept in plain
        assertEquals("Wefi_01", Utils.getSsid(activity));
        assertEquals("12345678", Utils.getPwd(activity));
    }

    @Test
    public void onlineChannelWithoutBoxUsesTheFixedSnAndOpens() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnUtil.goOnlineVideo(activity);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("22012344321", SpUtils.getSn());
        assertEquals(SpUtils.getToken(), MyDataCenter.token);
        assertEquals(PlaysClassifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addButtonOpensChannelOrShowsNotConnectedWhenCloudRefusesTheBox() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.action_btn1_ll).performClick();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(PlaysClassifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SpUtils.getToken(), MyDataCenter.token);

        server.box.put("sn", "UNKNOWN0000");
        activity.findViewById(R.id.action_btn1_ll).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未连接互联网") != null));
        assertEquals("", SpUtils.getToken());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
