/*
 * Tests the follow list on MainActivity against the server's seeded series. A start shows the
 * followed series in order. A long press and confirm unfollows on the box, and a pull reloads. An
 * empty or failed load shows the empty view. Tapping a series either opens local episodes or asks
 * first, depending on whether the phone has signed in to that box.
 */
package com.bratenor.zhuiju.activity.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FollowFragmentTest extends AppTest {

    /**
     * setup runs create, start and resume, so the first load is already under way when the test
     * looks.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int rows(ListView list) {
        // Subtracts footers, which the list's adapter counts as items, to leave the number of
        // series rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int position) {
        // Builds the row from the adapter instead of reading an on-screen child, so it also works
        // for rows not yet laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.play_name_tv)).getText()
                .toString();
    }

    @Test
    public void startShowsFollowedSeriesAndMineGrid() throws Exception {
        MainActivity activity = start();
        ListView plays = activity.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows(plays) == 2));
        // the followed series of the seed, not the one that is not followed
        assertEquals("琅琊榜", name(plays, 0));
        assertEquals("伪装者", name(plays, 1));

        // Switching tab and settling lets the mine grid load and lay out before its visibility is
        // checked.
        activity.findViewById(R.id.tab_mine_tv).performClick();
        settle();
        GridView grid = activity.findViewById(R.id.item_gv);
        assertTrue(grid.isShown());
        assertEquals(9, grid.getAdapter().getCount()); // eight items and the empty filler cell
    }

    @Test
    public void longPressAndConfirmRemovesSeriesOnTheBox() throws Exception {
        MainActivity activity = start();
        ListView plays = activity.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows(plays) == 2));
        // Calls the long-press listener for row 0 directly, which brings up the confirm dialog
        // that clickInDialog answers.
        plays.getOnItemLongClickListener().onItemLongClick(plays, null, 0, 0);
        clickInDialog("继续");
        assertTrue(waitFor(() -> rows(plays) == 1));
        assertEquals("伪装者", name(plays, 0));
        // Checks the box's own record too, so the row disappearing from the list would not be
        // enough to pass.
        assertFalse(server.findPlay("101").getBoolean("followed"));
    }

    /** The list is empty and the loading dialog says the load failed. */
    private static void showsFailedLoad(MainActivity activity) throws Exception {
        // The dialog can appear before it shows the failure text, so all three conditions are
        // polled together.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联网超时，请重试...") != null));
        assertEquals(0, rows(activity.findViewById(android.R.id.list)));
        assertTrue(withText(activity.getWindow().getDecorView(), "还没有追剧，点此添加").isShown());
    }

    @Test
    public void boxWithoutSeriesShowsEmptyView() throws Exception {
        // Unfollowing both seeded series on the server before the start makes the first answer
        // empty.
        server.findPlay("101").put("followed", false);
        server.findPlay("102").put("followed", false);
        MainActivity activity = start();
        // A fixed wait, so a failure dialog the empty answer might bring would already be showing
        // at the check below.
        settle();
        assertTrue(withText(activity.getWindow().getDecorView(), "还没有追剧，点此添加").isShown());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // no failure
    }

    @Test
    public void unreachableBoxShowsFailureStatus() throws Exception {
        // With the server stopped before the start, every request fails, which is the case
        // showsFailedLoad checks.
        server.stop();
        showsFailedLoad(start());
    }

    @Test
    public void pullingTheListDownLoadsItAgain() throws Exception {
        MainActivity activity = start();
        ListView plays = activity.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows(plays) == 2));
        // The third series is followed on the server only after the first load, so three rows can
        // come only from the pull.
        server.findPlay("103").put("followed", true);
        settle(); // a person's pull comes later than the last answer's short cache
        // The pull goes to the wrapper view, not the inner list, because the wrapper watches the
        // gesture.
        pullDown(activity.findViewById(R.id.plays_ptrlistview));
        assertTrue(waitFor(() -> rows(plays) == 3));
        assertEquals("欢乐颂", name(plays, 2));
    }

    @Test
    public void tapOnSeriesOfKnownBoxOpensItsLocalEpisodes() throws Exception {
        // The phone knows the seeded box's SN, which makes a tap open local episodes.
        signedIn();
        MainActivity activity = start();
        ListView plays = activity.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows(plays) == 2));
        // Row 0 is the first followed series, whose playid is checked as 101 below.
        plays.performItemClick(null, 0, 0);
        // The start may follow an asynchronous step, so it is polled with peek, which leaves it
        // for getNextStartedActivity.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayInfosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PlayInfosActivity.PLAY_TYPE_LOCAL, intent.getStringExtra("playType"));
        assertEquals(101, ((PlayBean) intent.getSerializableExtra("play")).getPlayid());
    }

    @Test
    public void tapOnSeriesOfAnotherBoxAsksInstead() throws Exception {
        // Without signedIn no SN is saved, so the phone does not know this box.
        MainActivity activity = start();
        ListView plays = activity.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows(plays) == 2));
        plays.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "未连接互联网，是否继续？") != null));
        // By the time the question shows, nothing has been started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
