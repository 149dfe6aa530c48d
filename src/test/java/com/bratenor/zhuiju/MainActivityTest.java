package com.bratenor.zhuiju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds or 5 s pass. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startShowsFollowedSeriesAndMineGrid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView plays = activity.findViewById(android.R.id.list);
        waitFor(() -> plays.getAdapter() != null && plays.getAdapter().getCount() >= 2);
        // the two followed series of the seed, not the one that is not followed
        View first = plays.getAdapter().getView(0, null, plays);
        assertEquals("琅琊榜", ((TextView) first.findViewById(R.id.play_name_tv)).getText().toString());
        assertEquals("伪装者", ((TextView) plays.getAdapter().getView(1, null, plays)
                .findViewById(R.id.play_name_tv)).getText().toString());

        activity.findViewById(R.id.tab_mine_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.item_gv);
        assertTrue(grid.isShown());
        assertTrue(grid.getAdapter().getCount() > 0);
    }
}
