// The host that starts the app here (no device can be had): the stand-in server as the HTTP proxy,
// then the launcher activity under Robolectric. It prints the texts on screen and writes a PNG of it
// (target/screen-N.png) after the start and after each tap: -Dtap=追剧,我的,... taps the view
// showing that text, or with @ the view of that id (@action_btn1_ll); ~ long-presses it;
// @search_input:琅琊 types into that field; wait waits three seconds more. -Dstart=mine.UserActivity starts that screen instead.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.player2.PlayerService;
import com.bratenor.zhuiju.commonutil.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.startAsProxy();
        seesBoxWifi(server);
        String start = System.getProperty("start", "");
        Class<? extends Activity> first = start.isEmpty() ? MainActivity.class
                : Class.forName("com.bratenor.zhuiju.activity." + start).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(first).setup();
        Activity activity = controller.get();
        Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>(); // the screens below
        Deque<Integer> requestCodes = new ArrayDeque<>(); // the request code each of them started the next with
        Deque<List<Activity>> otherProcesses = new ArrayDeque<>(); // the open screens of the processes below
        settle(3000);
        show(activity, 0);
        String taps = System.getProperty("tap", "");
        int step = 1;
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            if (text.equals("wait")) { // three seconds more
                settle(3000);
                show(activity, step++);
                continue;
            }
            boolean longPress = text.startsWith("~");
            String typed = text.startsWith("@") && text.contains(":") ? text.substring(text.indexOf(':') + 1) : null;
            View target = find(screen(activity), longPress ? text.substring(1) : typed != null ? text.substring(0, text.indexOf(':')) : text);
            System.out.println("== tap " + text + (target == null ? ": not on screen" : ""));
            if (target == null) {
                continue;
            }
            if (typed != null) {
                ((TextView) target).setText(typed);
            } else {
                tap(target, longPress);
            }
            settle(3000);
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                newPlayerService();
                if (!processOf(started.getComponent()).equals(processOf(activity.getComponentName()))) {
                    otherProcesses.push(new ArrayList<>(openScreens()));
                    // Only this one list is swapped; every other static stays shared, where a new
                    // process on a device starts with all of them empty.
                    openScreens().clear(); // a new process knows none of them
                }
                if (activity.isFinishing()) { // it leaves as it opens the next
                    // The screen is stopped, and here destroyed, before the next is created; on a
                    // device the next one resumes between this one's onPause and its onStop.
                    controller.pause().stop().destroy();
                } else {
                    back.push(controller.pause().stop());
                    requestCodes.push(forResult != null ? forResult.requestCode : -1);
                }
                controller = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup();
                activity = controller.get();
                showSurfaces(activity.getWindow().getDecorView());
                settle(3000);
            } else if (activity.isFinishing() && !back.isEmpty()) { // back to the screen below
                Activity done = activity;
                controller.pause().stop().destroy();
                controller = back.pop();
                activity = controller.get();
                if (!processOf(done.getComponentName()).equals(processOf(activity.getComponentName()))) {
                    openScreens().clear();
                    openScreens().addAll(otherProcesses.pop());
                }
                int requestCode = requestCodes.pop();
                if (requestCode >= 0) {
                    // onActivityResult is delivered while the screen is still stopped, before
                    // onRestart and onStart; a device delivers it after onStart, just before
                    // onResume.
                    shadowOf(activity).callOnActivityResult(requestCode, shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
                controller.restart().resume();
                settle(3000);
            }
            show(activity, step++);
        }
        server.stop();
    }

    static String processOf(ComponentName screen) throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(screen, 0).processName;
    }

    /**
     * The app's list of open screens in the process that runs now. The manifest runs the player in
     * a process of its own, whose statics start empty and which ends its own screens alone.
     */
    @SuppressWarnings("unchecked")
    public static List<Activity> openScreens() throws Exception {
        Field list = com.bratenor.zhuiju.commonutil.ActivityController.class.getDeclaredField("activities");
        list.setAccessible(true);
        return (List<Activity>) list.get(null);
    }

    private static StandInServer boxInReach;

    /** The phone sees the box's Wi-Fi, under whatever name the box gives it. */
    public static void seesBoxWifi(StandInServer server) {
        boxInReach = server;
        joinedNetwork = -1;
        phoneWifi();
    }

    /**
     * The device's part of playing, as a screen starts: a new player service for it to bind, and
     * the media as the device finds them then.
     */
    public static PlayerService newPlayerService() throws Exception {
        playable(boxInReach);
        Application app = RuntimeEnvironment.getApplication();
        // Each started screen gets a new service here, where on a device one service stays up for
        // as long as anything is bound to it.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // onBind gets null here, where Android passes the Intent that was given to bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(null));
        return service;
    }

    /** The media the box holds now, at the address the app uses, and each episode's online stream, with their frames. */
    static void playable(StandInServer server) throws Exception {
        ShadowMediaPlayer.resetStaticState();
        DeviceFrames.frames.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // its SD card, for snapshots
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        for (Map.Entry<String, Integer> video : server.videos(Constants.curDeviceAddress).entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getKey()),
                    new ShadowMediaPlayer.MediaInfo(video.getValue(), 500));
            DeviceFrames.frames.put(video.getKey(), frame);
        }
    }

    private static int joinedNetwork = -1;
    private static int toastsShown;
    private static long lastScan;

    /**
     * The device's part of the phone's Wi-Fi: it scans every two seconds, and when the app enables a
     * network that the phone sees with the key that network has, the phone joins it and says so with
     * the connectivity broadcast.
     * Runs with the main looper.
     */
    public static void phoneWifi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (boxInReach != null) {
            ScanResult boxWifi = new ScanResult();
            boxWifi.SSID = boxInReach.box.optString("ssid");
            boxWifi.capabilities = boxInReach.box.optString("wifi_pwd").isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP]";
            boxWifi.level = -50;
            shadowOf(wifi).setScanResults(Collections.singletonList(boxWifi));
        }
        if (SystemClock.uptimeMillis() - lastScan >= 2000) { // the phone scans every two seconds
            lastScan = SystemClock.uptimeMillis();
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        android.util.Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null || enabled.first == joinedNetwork) {
            return;
        }
        joinedNetwork = enabled.first;
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
        String ssid = config.SSID.replace("\"", "");
        String key = boxInReach == null ? "" : boxInReach.box.optString("wifi_pwd");
        boolean keyFits = key.isEmpty() ? config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
                : ("\"" + key + "\"").equals(config.preSharedKey);
        for (ScanResult seen : wifi.getScanResults() == null ? new ArrayList<ScanResult>() : wifi.getScanResults()) {
            if (ssid.equals(seen.SSID) && keyFits) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(ssid);
                shadowOf(wifi).setConnectionInfo(info);
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(connectivity).setBackgroundDataSetting(true);
                shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                // The join is made at once by setting the Wi-Fi info and the active network and
                // then broadcasting; no association, authentication or address step takes place as
                // on a device.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /** A screen's video surfaces come up, as a device's would. */
    public static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                    shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                // The callbacks run at once, with format 0 (PixelFormat.UNKNOWN) and the view's
                // current size, rather than from a window surface as on a device.
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper for a while, so that answers from the server are handled. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            phoneWifi();
            Thread.sleep(20);
        }
    }

    /** Clicks the view or the first parent that takes clicks, or else the row of a list that holds it, as its item. */
    static void tap(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) {
                    v.performLongClick();
                } else {
                    // performClick calls the click listener without any touch events, so an
                    // OnTouchListener or a pressed state never sees the tap.
                    v.performClick();
                }
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!longPress) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    // The listener is called directly; with no listener nothing happens, where a
                    // device would show a context menu registered for the list.
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
    }

    static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The last shown view with this text (a dialog's button comes after its title), or null. */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        boolean byId = text.startsWith("@") && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).equals(text.substring(1));
        if (byId || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void show(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        List<String> out = new ArrayList<String>();
        texts(root, out);
        System.out.println("== screen " + step + " (" + activity.getClass().getSimpleName() + "): " + out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> d = new ArrayList<String>();
            texts(dialog.getWindow().getDecorView(), d);
            System.out.println("== dialog: " + d);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen-" + step + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
