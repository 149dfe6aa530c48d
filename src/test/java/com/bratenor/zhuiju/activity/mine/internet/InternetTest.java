/*
 * Checks the box's network screens against the JSON that the test server holds in server.box. It
 * covers the status lines for the wired link and the relay, the wired-line form for dial-up and
 * static addresses, and the relay list with joining one network. Each test changes the box state
 * or the form, acts through the views, then waits for the screen text or the stored JSON to show
 * the result.
 */
package com.bratenor.zhuiju.activity.mine.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.bean.WifiBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InternetTest extends AppTest {

    /**
     * Reads a TextView's current text by id; the cast fails if the id names another kind of view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stateShowsTheWiredLineAndTheRelay() throws Exception {
        InternetStateActivity activity = Robolectric.buildActivity(InternetStateActivity.class).setup().get();
        assertTrue(waitFor(() -> "有线已联网".equals(text(activity, R.id.line_state_tv))));
        assertEquals("中继未开启", text(activity, R.id.relay_state_tv));

        settle(); // past the short cache of the first look
        // wan net_state 0 together with a sta that is connected to Cafe at net_state 1 must read
        // below as wired offline and relay on network Cafe. A new activity is built so the screen
        // reads these values afresh.
        server.box.getJSONObject("wan").put("net_state", 0);
        server.box.getJSONObject("sta").put("ssid", "Cafe").put("physics_state", "connect").put("net_state", 1);
        InternetStateActivity again = Robolectric.buildActivity(InternetStateActivity.class).setup().get();
        // a relay that is on shows its network
        assertTrue(waitFor(() -> "Cafe".equals(text(again, R.id.relay_state_tv))));
        assertEquals("有线未联网", text(again, R.id.line_state_tv));
    }

    @Test
    public void wiredLineIsSetToDialUpAndBadAddressesAreRefused() throws Exception {
        LineConfigActivity activity = Robolectric.buildActivity(LineConfigActivity.class).setup().get();
        // Choosing dial-up and confirming with both fields empty is refused before any request, so
        // the toast is asserted straight after the click.
        activity.findViewById(R.id.ppope_rb).performClick();
        activity.findViewById(R.id.ok_btn_tv).performClick();
        assertEquals("您输入的账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.ppope_account_et)).setText("user1");
        ((EditText) activity.findViewById(R.id.ppope_pwd_et)).setText("pass1");
        activity.findViewById(R.id.ok_btn_tv).performClick();
        // The wait watches the box JSON, not the screen, so it proves that the server stored proto
        // pppoe together with the typed username.
        assertTrue(waitFor(() -> "pppoe".equals(server.box.optJSONObject("wan").optString("proto"))));
        assertEquals("user1", server.box.getJSONObject("wan").getString("username"));

        // 300 is out of range for an IPv4 part while the mask and gateway are well formed, so only
        // the address check can raise the toast.
        activity.findViewById(R.id.static_ip_rb).performClick();
        ((EditText) activity.findViewById(R.id.static_ip_address_et)).setText("192.168.1.300");
        ((EditText) activity.findViewById(R.id.static_subnet_mask_et)).setText("255.255.255.0");
        ((EditText) activity.findViewById(R.id.static_gateway_address_et)).setText("192.168.1.1");
        activity.findViewById(R.id.ok_btn_tv).performClick();
        assertEquals("您的ip地址格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relayListsNetworksInReachAndJoinsOneWithItsPassword() throws Exception {
        RelayConfigActivity activity = Robolectric.buildActivity(RelayConfigActivity.class).setup().get();
        ListView networks = activity.findViewById(R.id.relay_listview);
        // The footer row is subtracted, so exactly two networks in reach must be listed.
        assertTrue(waitFor(() -> networks.getAdapter() != null
                && networks.getAdapter().getCount() - networks.getFooterViewsCount() == 2));
        assertEquals("Neighbour", ((WifiBean) networks.getAdapter().getItem(0)).getSsid());
        networks.performItemClick(null, 2, 2); // the footer below the list does nothing

        // Tapping the first network opens a password dialog, and its field is found on the latest
        // dialog.
        networks.performItemClick(null, 0, 0);
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.editTextaddnetworkpassword);
        password.setText("neighbour8");
        clickInDialog("连接");
        assertTrue(waitFor(() -> "Neighbour".equals(server.box.optJSONObject("sta").optString("ssid"))));
        // sta net_state 1 is the same connected value that the status test sets for a relay that
        // is on.
        assertEquals(1, server.box.getJSONObject("sta").getInt("net_state"));
    }
}
