/*
 * Tests first-time setup from WifiListActivity: the box's network is listed, and tapping it opens
 * a password dialog. Connecting then joins that network with the typed key, stores the box's
 * serial, finishes this screen and restarts the app at MainActivity.
 */
package com.bratenor.zhuiju.activity.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.commonutil.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WifiListActivityTest extends AppTest {

    @Test
    public void tapOnTheBoxesWifiAsksItsPasswordJoinsSignsInAndRestartsTheApp() throws Exception {
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        ListView networks = activity.findViewById(R.id.wifi_lv);
        assertEquals(1, networks.getAdapter().getCount()); // the box's Wi-Fi is in reach
        // The tap opens the password dialog for that network.
        networks.performItemClick(null, 0, 0);
        ((EditText) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "")).setText("12345678");
        clickInDialog("连接"); // a new phone asks for the box Wi-Fi's password
        // The restart is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // SpUtils now holds the box's serial.
        assertEquals("WXB2016A00012345", SpUtils.getSn());
        assertTrue(activity.isFinishing());
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        assertTrue(waitFor(() -> wifi.getConnectionInfo().getSSID().contains("Wefi_01"))); // joined with that key
    }
}
