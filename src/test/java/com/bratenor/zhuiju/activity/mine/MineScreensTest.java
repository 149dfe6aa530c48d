/*
 * Starts each screen directly and checks its effect on the server's box and series data. Storage
 * shows the free share and clears every video, shutdown marks the box off and finishes the app,
 * the lab switches the dlna flag, and problems open a bundled help page.
 */
package com.bratenor.zhuiju.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.global.webview.WebViewActivity;
import com.bratenor.zhuiju.activity.mine.lab.LabActivity;
import com.bratenor.zhuiju.activity.mine.problems.ProblemsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Storage, shutdown, lab and problems, each started as the grid starts it. */
public class MineScreensTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storageShowsFreeSpaceAndClearsAllVideosAfterConfirming() throws Exception {
        StorageActivityNew activity = Robolectric.buildActivity(StorageActivityNew.class).setup().get();
        // 4096 MB, 858 MB used by three episodes on the box: 20% used, 80% free
        assertTrue(waitFor(() -> "80".equals(text(activity, R.id.used_flow))));
        assertEquals("大约还可以存储8集视频", text(activity, R.id.tv_remain_video));

        // Clearing asks for confirmation, given with 继续.
        activity.findViewById(R.id.action_btn1_ll).performClick();
        clickInDialog("继续");
        // With nothing stored, used_flow reads 100.
        assertTrue(waitFor(() -> "100".equals(text(activity, R.id.used_flow))));
        // Series 101 to 103 each lose their follow and the local copy of their first episode.
        for (int i = 0; i < 3; i++) {
            JSONObject play = server.findPlay(String.valueOf(101 + i));
            assertFalse(play.getBoolean("followed"));
            assertFalse(play.getJSONArray("episodes").getJSONObject(0).getBoolean("local"));
        }
    }

    @Test
    public void shutdownTurnsTheBoxOffAndEndsTheApp() throws Exception {
        // MainActivity is started first, so the test can see shutdown finish it as well.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShutdownActivity activity = Robolectric.buildActivity(ShutdownActivity.class).setup().get();
        activity.findViewById(R.id.shutdown_btn_iv).performClick();
        clickInDialog("关机");
        assertTrue(waitFor(() -> server.box.optBoolean("off")));
        assertTrue(waitFor(() -> activity.isFinishing() && main.isFinishing()));
    }

    @Test
    public void labShowsAndSwitchesHomeSharing() throws Exception {
        LabActivity activity = Robolectric.buildActivity(LabActivity.class).setup().get();
        // settle lets the lab read the current dlna state before the first tap.
        settle();
        activity.findViewById(R.id.dlan_switch_sw).performClick();
        assertTrue(waitFor(() -> server.box.optInt("dlna") == 1));
        settle();
        activity.findViewById(R.id.dlan_switch_sw).performClick(); // the state was read again: now it turns off
        assertTrue(waitFor(() -> server.box.optInt("dlna") == 0));
    }

    @Test
    public void problemOpensItsPage() throws Exception {
        ProblemsActivity activity = Robolectric.buildActivity(ProblemsActivity.class).setup().get();
        GridView problems = activity.findViewById(R.id.problems_gv);
        assertEquals(6, problems.getAdapter().getCount());
        problems.performItemClick(null, 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("追剧不成功", page.getStringExtra("key_name"));
        assertEquals("file:///android_asset/problem/zhuijushibai.html", page.getStringExtra("key_uri"));
        // the page is one of the app's own
        activity.getAssets().open("problem/zhuijushibai.html").close();
    }
}
