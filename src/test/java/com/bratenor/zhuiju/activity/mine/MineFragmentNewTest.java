/*
 * Tests the 我的 tab's grid of tools and the checks each item makes before opening a screen.
 * mineTab() starts MainActivity, waits until the firmware is known and switches tabs. tap() finds
 * an item by its label, clicks it and returns the started intent, or null if nothing opened. The
 * firmware version gates the lab, this hardware sends storage and guests to ActiveActivity, and an
 * unreachable box opens nothing.
 */
package com.bratenor.zhuiju.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.mine.lab.LabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MineFragmentNewTest extends AppTest {

    /** The 我的 tab, once the start has read the box's firmware. */
    public static MainActivity mineTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lab's check reads the firmware version, so tapping must wait until it is known.
        assertTrue(waitFor(() -> MyDataCenter.getInstance().getFirmware() != null));
        activity.findViewById(R.id.tab_mine_tv).performClick();
        settle();
        return activity;
    }

    /** Taps the grid item with this name, which must be there, and returns the screen it opened, or null. */
    public static Intent tap(MainActivity activity, String name) throws Exception {
        GridView grid = activity.findViewById(R.id.item_gv);
        int i = 0;
        // Each row's view is built only to read its label.
        while (!name.equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name_tv)).getText()
                .toString())) {
            // Once i passes the last item, the assertion fails and names the missing label, so the
            // loop never runs past the adapter.
            assertTrue(name + " is on the grid", ++i < grid.getAdapter().getCount());
        }
        grid.performItemClick(null, i, i);
        // The wait's result is ignored: when nothing opens, waitFor gives up and
        // getNextStartedActivity returns null.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void labOpensFromFirmware1_0_18AndOtherwiseSaysToUpgrade() throws Exception {
        assertEquals(LabActivity.class.getName(), tap(mineTab(), "实验室").getComponent().getClassName());

        // A fresh mineTab() reads the firmware again, now 1.0.17, one below the 1.0.18 the lab
        // needs.
        server.box.put("cur_version_name", "1.0.17");
        assertEquals(null, tap(mineTab(), "实验室"));
        assertEquals("实验室不可用，请进入神器升级升级固件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageAndGuestsOnActivationHardwareAskForActivationWhichIsRefused() throws Exception {
        MainActivity activity = mineTab();
        assertEquals(ActiveActivity.class.getName(), tap(activity, "访客").getComponent().getClassName());
        Intent intent = tap(activity, "存储");
        assertEquals(ActiveActivity.class.getName(), intent.getComponent().getClassName());

        // The same intent the grid produced starts ActiveActivity.
        Activity active = Robolectric.buildActivity(ActiveActivity.class, intent).setup().get();
        // The server refuses activation, and the state text shows the reason after the failure
        // prefix.
        active.findViewById(R.id.action_text_tv).performClick();
        TextView state = active.findViewById(R.id.active_state_tv);
        assertTrue(waitFor(() -> state.getText().toString().startsWith("激活失败")));
        assertEquals("激活失败：该设备无法激活", state.getText().toString());
    }

    @Test
    public void unreachableBoxOpensNothing() throws Exception {
        MainActivity activity = mineTab();
        // With the server stopped, the device info request fails, so the tap shows a toast instead
        // of opening a screen.
        server.stop();
        assertEquals(null, tap(activity, "关机"));
        assertEquals("获取设备信息失败,看看是否连接上了盒子 ", ShadowToast.getTextOfLatestToast());
    }
}
