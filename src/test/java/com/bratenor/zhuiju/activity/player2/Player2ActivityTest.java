/*
 * Drives the video player from a box play's episode list through to its controls. tapLocalEpisode
 * opens PlayInfosActivity for play 101 from the server's own data and returns the single intent a
 * tap starts. play starts Player2Activity with a new PlayerService from StartApp, shows its
 * surfaces and waits until the service plays. The tests check the address played, resuming, the
 * hand-off to the next episode, buffering feedback and the on-screen controls, and they read
 * watched flags from the server. service is replaced on every play call, so it always means the
 * latest player.
 */
package com.bratenor.zhuiju.activity.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;

import org.json.JSONArray;

import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.StartApp;
import server.StandInServer;

public class Player2ActivityTest extends AppTest {
    private PlayerService service;

    /** Taps an episode of 琅琊榜 on the box and returns the intent that opens the player. */
    private Intent tapLocalEpisode(int position) throws Exception {
        // The server's JSON for play 101 goes through Parser.parserLocalPlays, so the PlayBean in
        // the intent has the fields that parser produces.
        PlayBean play = Parser.parserLocalPlays(new JSONArray().put(StandInServer.play(server.findPlay("101")))).get(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayInfosActivity.class)
                .putExtra("play", play).putExtra("playType", PlayInfosActivity.PLAY_TYPE_LOCAL);
        PlayInfosActivity infos = Robolectric.buildActivity(PlayInfosActivity.class, open).setup().get();
        ListView episodes = infos.findViewById(R.id.pull_lv).findViewById(android.R.id.list);
        // Two episodes remain once the footer row is subtracted, and positions 0 and 1 below refer
        // to them.
        assertTrue(waitFor(() -> episodes.getAdapter().getCount() - episodes.getFooterViewsCount() == 2));
        episodes.performItemClick(null, position, position);
        Intent player = shadowOf(infos).getNextStartedActivity();
        assertNull(shadowOf(infos).getNextStartedActivity()); // the player opens once
        return player;
    }

    private ActivityController<Player2Activity> play(Intent intent) throws Exception {
        service = StartApp.newPlayerService();
        ActivityController<Player2Activity> controller = Robolectric.buildActivity(Player2Activity.class, intent).setup();
        // The window's surfaces are shown before the wait, and the wait then requires the new
        // service to be playing.
        StartApp.showSurfaces(controller.get().getWindow().getDecorView());
        assertTrue(waitFor(() -> service.isPlaying()));
        return controller;
    }

    private boolean watched(String playid, String videoid) {
        try {
            // The watched flag is read from the episode stored on the server, so it shows what the
            // app reported, not what it displays.
            return StandInServer.findEpisode(server.findPlay(playid), videoid).optBoolean("watched");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches the view tree depth first for the first SeekBar and gives null when there is none.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views, so the
        // cast runs only on ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void boxEpisodePlaysFromItsAddressOnTheBoxAndIsMarkedWatched() throws Exception {
        Intent intent = tapLocalEpisode(0);
        assertEquals(Player2Activity.class.getName(), intent.getComponent().getClassName());
        // A tap on a box episode must pass play type 0.
        assertEquals(0, intent.getIntExtra(Player2Activity.EXTRA_PLAY_TYPE, -1));
        // The tap alone marks episode 1001 watched on the server, before the player even starts.
        assertTrue(waitFor(() -> watched("101", "1001")));

        Player2Activity activity = play(intent).get();
        // The address is made from the device host and port and the ids 101 and 1001.
        assertEquals("http://device.example:80/videos/101/1001.mp4", service.getUri().toString());
        assertTrue(withText(activity.getWindow().getDecorView(), "琅琊榜 第1集") != null);
    }

    @Test
    public void episodeResumesWhereItStopped() throws Exception {
        Intent intent = tapLocalEpisode(0);
        ActivityController<Player2Activity> first = play(intent);
        // Seeks to half the episode; settle lets the seek take effect before pause, stop and
        // destroy.
        service.seekTo(0.5f);
        settle();
        first.pause().stop().destroy();

        play(intent);
        // 1350000 ms is half of a 2700000 ms episode, so the second play must start within 5000 ms
        // of where the first one stopped.
        assertEquals(1350000, service.getCurrentPosition(), 5000);
    }

    @Test
    public void nextOpensTheNextEpisodeAndMarksItWatched() throws Exception {
        Player2Activity activity = play(tapLocalEpisode(0)).get();
        withText(activity.getWindow().getDecorView(), "下一集").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Next starts a new player intent with index 1 while this player finishes, and episode
        // 1002 must be marked watched.
        assertEquals(1, next.getIntExtra(Player2Activity.EXTRA_PLAY_INDEX, -1));
        assertTrue(activity.isFinishing());
        assertTrue(waitFor(() -> watched("101", "1002")));
    }

    @Test
    public void bufferingShowsItsProgressAndPlayingGoesOnAfter() throws Exception {
        Player2Activity activity = play(tapLocalEpisode(1)).get();
        View loading = activity.findViewById(R.id.loading_rl);

        // what the media player reports while the box is slow to send
        service.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // 40 percent is buffered.
        service.onBufferingUpdate(null, 40);
        settle();
        settle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("正在缓冲 40%", ((TextView) activity.findViewById(R.id.loading_tv)).getText().toString());
        assertFalse(service.isPlaying());
        // 40 percent maps to 400 on a seek bar whose maximum is 1000.
        assertEquals(400, seekBar(activity.getWindow().getDecorView()).getSecondaryProgress()); // of 1000

        service.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        settle();
        assertEquals(View.GONE, loading.getVisibility());
        // The end of buffering hides the loading view, and playback resumes without any tap.
        assertTrue(service.isPlaying());
    }

    @Test
    public void controlsSnapshotStepSwitchModeLockAndStop() throws Exception {
        Player2Activity activity = play(tapLocalEpisode(0)).get();
        View screen = activity.getWindow().getDecorView();
        withText(screen, "截图").performClick();
        // The toast gives the saved file after its prefix; once the prefix is removed the path
        // remains, and that file must not be empty.
        String saved = ShadowToast.getTextOfLatestToast().replace("截图存放在 ", "");
        assertTrue(saved, new File(saved).length() > 0);

        withText(screen, "暂停").performClick(); // paused, steps stay where they land
        long at = service.getCurrentPosition();
        withText(screen, "快进").performClick();
        settle();
        // Fast forward moves 5000 ms and back moves the same amount, each within 100 ms.
        assertEquals(at + 5000, service.getCurrentPosition(), 100);
        withText(screen, "后退").performClick();
        settle();
        assertEquals(at, service.getCurrentPosition(), 100);
        withText(screen, "画面").performClick();
        // videoMode is private, so it is read by reflection; one tap on 画面 must leave it at 2.
        assertEquals(2, (int) ReflectionHelpers.getField(activity, "videoMode"));

        withText(screen, "锁定").performClick();
        withText(screen, "快进").performClick();
        settle();
        assertEquals(at, service.getCurrentPosition(), 100); // locked, the controls don't act
        withText(screen, "解锁").performClick();
        // The controls are unlocked first, so the stop tap acts and closes the player.
        withText(screen, "停止").performClick();
        assertTrue(activity.isFinishing());
    }
}
