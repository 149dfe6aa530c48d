/*
 * Tests the Wi-Fi settings screen. open() waits until the box's name Wefi_01 is loaded, and save()
 * types a name and key and taps the action text. One test changes both and follows the box reload,
 * the phone rejoining and the screen reading the box again. The other test hits each local rule,
 * then proves that no set_wlan_config request reached server.requests.
 */
package com.bratenor.zhuiju.activity.mine.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.commonutil.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WifiConfigActivityNewTest extends AppTest {

    private WifiConfigActivityNew open() throws Exception {
        WifiConfigActivityNew activity = Robolectric.buildActivity(WifiConfigActivityNew.class).setup().get();
        assertTrue(waitFor(() -> "Wefi_01".equals(field(activity, R.id.ssid_et))));
        return activity;
    }

    private static String field(WifiConfigActivityNew activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void save(WifiConfigActivityNew activity, String name, String key) {
        ((EditText) activity.findViewById(R.id.ssid_et)).setText(name);
        ((EditText) activity.findViewById(R.id.key_et)).setText(key);
        activity.findViewById(R.id.action_text_tv).performClick();
    }

    @Test
    public void newNameAndPasswordAreSetTheBoxReloadsAndThePhoneJoinsAgain() throws Exception {
        WifiConfigActivityNew activity = open();
        assertEquals("12345678", field(activity, R.id.key_et));
        // Only 家 is typed, yet the box must end with Wefi_家, so the screen adds the Wefi_ prefix
        // before sending.
        save(activity, "家", "abcdefgh");
        clickInDialog("确定");
        assertTrue(waitFor(() -> "Wefi_家".equals(server.box.optString("ssid"))));
        assertEquals("abcdefgh", server.box.getString("wifi_pwd"));
        // the phone joins the renamed Wi-Fi and the screen reads the box again
        assertTrue(waitFor(() -> "重连成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> "Wefi_家".equals(field(activity, R.id.ssid_et))));
        // Utils.getSsid gives the phone's current network, so this shows the phone rejoined under
        // the new name.
        assertEquals("Wefi_家", Utils.getSsid(activity));
    }

    @Test
    public void nameAndPasswordAreCheckedBeforeAsking() throws Exception {
        WifiConfigActivityNew activity = open();
        // The same values that were loaded are refused with no request.
        save(activity, "Wefi_01", "12345678");
        assertEquals("您未做任何修改", ShadowToast.getTextOfLatestToast());
        // Nine characters, one over the limit of eight.
        save(activity, "一二三四五六七八九", "12345678");
        assertEquals("名称1到8位", ShadowToast.getTextOfLatestToast());
        // Seven characters, one short of the minimum of eight.
        save(activity, "家", "1234567");
        assertEquals("密码8到16位", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.ssid_et)).setText("家-");
        assertEquals("家", field(activity, R.id.ssid_et)); // a sign is taken out as it is typed
        // server.requests holds the names of the calls the server received; after all these
        // refusals none may be set_wlan_config.
        assertEquals(0, server.requests.stream().filter("set_wlan_config"::equals).count());
    }
}
