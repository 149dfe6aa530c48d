/*
 * Tests PlayInfosActivity in local and online modes. screen() builds the start intent from seeded
 * data: the server's series JSON goes through StandInServer.play, Parser turns it into a PlayBean,
 * and the intent passes it as the "play" extra with a "playType". open() returns the started
 * activity. Local mode lists the episodes stored on the box and deletes chosen ones. Online mode
 * shows the synopsis, queues episodes for download and toggles following, and each effect is
 * checked against the server's data.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

public class PlayInfosActivityTest extends AppTest {

    private PlayInfosActivity open(String playType, String playid) throws Exception {
        return screen(playType, playid).get();
    }

    private ActivityController<PlayInfosActivity> screen(String playType, String playid) throws Exception {
        // parserLocalPlays takes an array, so the single series is wrapped in one and the first
        // bean is taken back.
        JSONArray plays = new JSONArray().put(StandInServer.play(server.findPlay(playid)));
        PlayBean play = Parser.parserLocalPlays(plays).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayInfosActivity.class);
        intent.putExtra("play", play);
        intent.putExtra("playType", playType);
        // setup() takes the activity through create, start and resume, so it has begun loading by
        // the time the test gets it.
        return Robolectric.buildActivity(PlayInfosActivity.class, intent).setup();
    }

    private static int rows(ListView list) {
        // With footers, the adapter's count includes them, so they are subtracted; before any
        // adapter is set, the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void localSeriesListsEpisodesOnTheBoxAndDeletesOne() throws Exception {
        // a screen the system recreated keeps its series
        PlayInfosActivity activity = screen(PlayInfosActivity.PLAY_TYPE_LOCAL, "101").recreate().get();
        ListView episodes = activity.findViewById(R.id.pull_lv).findViewById(android.R.id.list);
        // episodes 1 and 2 are on the box; episode 3 is still downloading
        assertTrue(waitFor(() -> rows(episodes) == 2));
        // Series 101's first episode on the box has videoid 1001 and the second 1002.
        assertEquals(1001, ((VideoBean) episodes.getAdapter().getItem(0)).getVideoid());

        // In editor mode, the item click chooses row 0, and delete removes that episode from the
        // box.
        activity.findViewById(R.id.local_editor).performClick();
        episodes.performItemClick(null, 0, 0);
        activity.findViewById(R.id.local_delete).performClick();
        assertTrue(waitFor(() -> rows(episodes) == 1));
        // The deleted episode 1001 is index 0 on the server, and its local flag is now false.
        assertFalse(server.findPlay("101").getJSONArray("episodes").getJSONObject(0).getBoolean("local"));
        assertEquals(1002, ((VideoBean) episodes.getAdapter().getItem(0)).getVideoid());

        // deleting the last one ends choose mode and brings the empty list's footer back
        activity.findViewById(R.id.local_editor).performClick();
        episodes.performItemClick(null, 0, 0);
        activity.findViewById(R.id.local_delete).performClick();
        assertTrue(waitFor(() -> rows(episodes) == 0));
        // With no rows left, the list shows its footer again, and the editor button is visible for
        // normal mode.
        assertEquals(1, episodes.getFooterViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_editor).getVisibility());
    }

    @Test
    public void onlineSeriesShowsItsSynopsis() throws Exception {
        // also when the system has recreated the screen, e.g. after a rotation
        PlayInfosActivity activity = screen(PlayInfosActivity.PLAY_TYPE_ONLINE, "101").recreate().get();
        // settle lets the synopsis load before the text views are read.
        settle();
        assertEquals("琅琊榜", ((TextView) activity.findViewById(R.id.action_title_tv)).getText().toString());
        assertEquals("胡歌 刘涛", ((TextView) activity.findViewById(R.id.tv_playactor)).getText().toString());
        assertEquals("麒麟才子梅长苏入京。", ((TextView) activity.findViewById(R.id.tv_introduction)).getText().toString());
    }

    @Test
    public void onlineEpisodesAreQueuedOnTheBoxAndTheSeriesFollowedAndUnfollowed() throws Exception {
        signedIn();
        MyDataCenter.token = "stale"; // the episodes come after one token retry
        PlayInfosActivity activity = open(PlayInfosActivity.PLAY_TYPE_ONLINE, "102");
        GridView grid = activity.findViewById(R.id.videos_gv);
        // Series 102 has two online episodes; the grid has no adapter until they load, hence the
        // null check.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        // Choose mode is entered, the second episode's label is tapped in a row view the adapter
        // builds, and download queues it.
        activity.findViewById(R.id.to_choose_ll).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_episode).performClick();
        activity.findViewById(R.id.download_ll).performClick();
        JSONObject second = server.findPlay("102").getJSONArray("episodes").getJSONObject(1);
        // The server adds a download key to the queued episode.
        assertTrue(waitFor(() -> second.has("download")));
        // server.requests logs each request by name, and this flow must log exactly one "100004".
        assertEquals(1, server.requests.stream().filter("100004"::equals).count());

        TextView follow = activity.findViewById(R.id.action_text_tv);
        // Series 102 starts followed, shown as 已追; each tap flips the server's followed flag, and
        // the label follows.
        assertEquals("已追", follow.getText().toString());
        follow.performClick();
        assertTrue(waitFor(() -> "追剧".equals(follow.getText().toString())));
        assertFalse(server.findPlay("102").getBoolean("followed"));
        follow.performClick();
        assertTrue(waitFor(() -> "已追".equals(follow.getText().toString())));
        assertTrue(server.findPlay("102").getBoolean("followed"));
    }
}
