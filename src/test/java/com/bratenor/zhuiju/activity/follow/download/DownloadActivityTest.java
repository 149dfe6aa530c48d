/*
 * Drives DownloadActivity against the server from AppTest and checks both the list it shows and
 * the download states written back onto the box's seeded episodes. The list is read through the
 * adapter of the ListView nested inside ptr_lv, and state() reads an episode's "download" field
 * from the server, so each tap can be checked from the box's side. Loading, polling and every
 * command run asynchronously, so each expectation is a waitFor condition whose result is asserted;
 * a condition that never holds fails the test.
 */
package com.bratenor.zhuiju.activity.follow.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.customview.RoundProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DownloadActivityTest extends AppTest {

    /** The download state of a seeded episode on the box, "" when it is not queued. */
    private String state(String playid, int index) {
        try {
            // optString gives "" when the "download" key is missing, which is how an episode taken
            // off the queue shows.
            return server.findPlay(playid).getJSONArray("episodes").getJSONObject(index).optString("download");
        } catch (Exception e) {
            // Any JSON or lookup failure is rethrown unchecked, so state() declares no exception
            // and can be called inside waitFor conditions.
            throw new IllegalStateException(e);
        }
    }

    private static DownloadVideoBean item(ListView list, int position) {
        // Positions are adapter positions; the cast holds because the download list's rows are
        // DownloadVideoBean items.
        return (DownloadVideoBean) list.getAdapter().getItem(position);
    }

    @Test
    public void listsDownloadsWithProgressAndFreeSpaceAndPausesOne() throws Exception {
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity activity = screen.get();
        ListView list = activity.findViewById(R.id.ptr_lv).findViewById(android.R.id.list);
        // Two downloads are queued: the third episode of series 101 is active and the first of
        // series 103 is waiting, as the later state checks show.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("琅琊榜 第3集", item(list, 0).getVideoname());
        assertEquals("active", item(list, 0).getState());
        assertEquals("waiting", item(list, 1).getState());
        // the polling keeps the active one's progress moving
        int first = item(list, 0).getDownloadpercent();
        assertTrue(waitFor(() -> item(list, 0).getDownloadpercent() > first));
        // and again after the screen was left and came back
        screen.pause().stop();
        settle();
        settle();
        int left = item(list, 0).getDownloadpercent();
        screen.restart().resume();
        assertTrue(waitFor(() -> item(list, 0).getDownloadpercent() > left));
        // 4096 MB in all, the two local episodes of 琅琊榜 and one of 伪装者 use 858 MB
        TextView storeInfo = activity.findViewById(R.id.store_info_des_tv);
        // 4096 MB shows as 4.0G, and 4096 − 858 = 3238 MB, which is about 3.16G and shows as 3.2G
        // with one decimal.
        assertEquals("总空间 4.0G，可用 3.2G", storeInfo.getText().toString());

        // The ring comes from a row view the adapter builds for position 0, so the click goes
        // through the listener the adapter gave that ring.
        RoundProgressBar progress = list.getAdapter().getView(0, null, list).findViewById(R.id.progress_rpb);
        progress.performClick();
        // Episode index 2 of series 101 is the active download in row 0, so pausing it shows on
        // the box.
        assertTrue(waitFor(() -> "paused".equals(state("101", 2))));
    }

    @Test
    public void pausesAndResumesAllAndRemovesChosen() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ptr_lv).findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        // Pause all has to reach both queued episodes, the active one and the waiting one.
        activity.findViewById(R.id.download_allpause_ll).performClick();
        assertTrue(waitFor(() -> "paused".equals(state("101", 2))
                && "paused".equals(state("103", 0))));
        activity.findViewById(R.id.download_allstart_ll).performClick();
        assertTrue(waitFor(() -> "active".equals(state("101", 2))));

        // Edit mode turns the item click into choosing, which selects row 1, the waiting episode
        // of series 103, for deletion.
        activity.findViewById(R.id.download_edit_ll).performClick();
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.download_delete_ll).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // Deleting takes the episode off the box's queue, so its download key is gone.
        assertEquals("", state("103", 0));
        assertEquals("琅琊榜 第3集", item(list, 0).getVideoname());

        // deleting all empties the list
        activity.findViewById(R.id.select_all_ll).performClick();
        activity.findViewById(R.id.download_delete_ll).performClick();
        // Once the list is empty, the edit button is no longer clickable.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0 && !activity.findViewById(R.id.download_edit_ll).isClickable()));

        // a download queued later can be edited once the list is pulled again
        server.findPlay("103").getJSONArray("episodes").getJSONObject(0).put("download", "waiting");
        settle();
        pullDown(activity.findViewById(R.id.ptr_lv));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(activity.findViewById(R.id.download_edit_ll).isClickable());
    }
}
