/*
 * Base for Robolectric screen tests. Before each test it resets the app's global state and points
 * the phone at a new test server; after each test it stops that server. waitFor and settle let
 * asynchronous answers arrive by running the main looper in 20 ms steps. withText, pullDown and
 * clickInDialog drive views. signedIn and signedInWithToken rebuild the state the device list
 * leaves, the second through a real token request to the server.
 */
package com.bratenor.zhuiju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.ActivityController;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.SpUtils;

import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.StartApp;
import server.StandInServer;

/** Runs each test against a fresh stand-in server, as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new one for each test; subclasses seed and check the box's data through it, as with box
     * and findPlay.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startAsProxy();
        // a new start of the app: no token and no cached answers from an earlier test's server
        MyDataCenter.token = "";
        Constants.curDeviceAddress = "http://device.example:80";
        StartApp.openScreens().removeIf(Activity::isFinishing); // gone, as the system destroys them
        ActivityController.finishProgram(); // no screens of an earlier test
        HttpUtils.sHttpCache.clear();
        StartApp.seesBoxWifi(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The phone has signed in to the seeded box before, as the device list leaves it. */
    protected void signedIn() throws Exception {
        // Only the SN is saved, with no token request, unlike signedInWithToken.
        SpUtils.setSn(server.box.getString("sn"));
    }

    /** Signed in as the device list leaves it: the box's SN and a token from the cloud. */
    protected void signedInWithToken() throws Exception {
        // A one-element array lets the anonymous callback set a flag the method reads, since
        // captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        new TokenUtils(RuntimeEnvironment.getApplication(), new DefaultTokenResult() {
            @Override
            public void onGetTokenSuccess() {
                done[0] = true;
            }

            @Override
            public void onGetTokenFail() {
            }
        }).getToken();
        waitFor(() -> done[0]);
        // Copies the saved token into MyDataCenter.token, which startServer cleared, so screens
        // started afterwards see it.
        MyDataCenter.token = SpUtils.getToken();
    }

    /** Runs the main looper until the condition holds or 10 s pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 steps, each with 20 ms of looper time and 20 ms of real sleep. Looper time
        // runs delayed posts such as the loading dialog's 1.5 s close, and the real sleep gives
        // HTTP threads time to answer.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            StartApp.phoneWifi();
            Thread.sleep(20);
        }
        // Checked once more, so a condition that became true during the last step still counts.
        return condition.getAsBoolean();
    }

    /** Lets pending answers arrive for a second. */
    public static void settle() throws InterruptedException {
        // A fixed 50 steps, for checks that something did not happen or that need every pending
        // answer in.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            StartApp.phoneWifi();
            Thread.sleep(20);
        }
    }

    /** The last view whose text is this (a dialog's button comes after its title), or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first from the last child, so a match inside a later child beats any in
            // earlier children.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A person's pull down on a pull-to-refresh list. */
    public static void pullDown(View list) {
        // Down at y 10 and up at y 200 is a 190-pixel pull, past either pull view's 80-pixel
        // threshold. No MOVE events are sent, so only the lift decides.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** Clicks the button with this text in the dialog on top. */
    public static void clickInDialog(String text) {
        // Throws NullPointerException when no dialog was shown or no view in it has the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), text).performClick();
        // Idling the main looper runs what the click posted, so the test sees its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
