/*
 * Tests the guest screens against the server's guests array and guestnet object. It covers letting
 * a waiting guest in and blocking another, switching the guest network off and on and renaming it,
 * and freeing blocked guests one at a time or all at once. open() starts Share2Activity and waits
 * for both listed guests, and state() reads a guest's state from the server, so each step is
 * checked where it was stored. settle() separates actions that follow each other, so a later
 * request is not answered from a short cache.
 */
package com.bratenor.zhuiju.activity.mine.share2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.mine.share2.bean.GuestListInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The guest screens, started directly: the grid opens them only on activated boxes. */
public class GuestsTest extends AppTest {

    private String state(int guest) {
        // org.json getters throw the checked JSONException on a missing index or key, so it is
        // rethrown unchecked and callers need no throws clause.
        try {
            return server.box.getJSONArray("guests").getJSONObject(guest).getString("state");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Share2Activity open() throws Exception {
        Share2Activity activity = Robolectric.buildActivity(Share2Activity.class).setup().get();
        ListView guests = activity.findViewById(R.id.visitor_listview);
        // Two rows are listed: row 0 is allowed and row 1 is waiting, which the tests below rely
        // on.
        assertTrue(waitFor(() -> guests.getAdapter() != null && guests.getAdapter().getCount() == 2));
        return activity;
    }

    @Test
    public void waitingGuestIsLetInAndAGuestIsBlocked() throws Exception {
        Share2Activity activity = open();
        ListView guests = activity.findViewById(R.id.visitor_listview);
        assertEquals("小米手机", ((GuestListInfo) guests.getAdapter().getItem(0)).getmGuestName());
        // a row shown for one guest and reused for the other shows the other's state
        View allowed = guests.getAdapter().getView(0, null, guests);
        View waiting = guests.getAdapter().getView(1, allowed, guests);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.text_pending_access).getVisibility());
        allowed = guests.getAdapter().getView(0, waiting, guests);
        assertEquals(View.VISIBLE, allowed.findViewById(R.id.image_add_blackname).getVisibility());
        guests.performItemClick(null, 1, 1); // iPad waits
        // For the waiting guest the agree button lets it in, and guest 1's state on the server
        // becomes allow.
        clickInDialog("同意");
        assertTrue(waitFor(() -> "allow".equals(state(1))));

        settle(); // a person's next tap comes later than the last answer's short cache
        guests.performItemClick(null, 0, 0);
        // For an allowed guest the same agree button blocks. Guest 0 becomes black and leaves this
        // list, so one row remains.
        clickInDialog("同意");
        assertTrue(waitFor(() -> "black".equals(state(0))));
        assertTrue(waitFor(() -> guests.getAdapter().getCount() == 1)); // only the iPad is left in the list
    }

    @Test
    public void guestNetworkIsSwitchedAndRenamed() throws Exception {
        Share2Activity activity = open();
        // Each tap switches guestnet status between ON and OFF on the server. After the first tap
        // the switch must stay shown, so the network can be turned back on.
        activity.findViewById(R.id.netvisitor_switch).performClick();
        assertTrue(waitFor(() -> "OFF".equals(server.box.optJSONObject("guestnet").optString("status"))));
        settle();
        assertTrue(activity.findViewById(R.id.netvisitor_switch).isShown()); // the switch stays to turn it back on
        activity.findViewById(R.id.netvisitor_switch).performClick();
        assertTrue(waitFor(() -> "ON".equals(server.box.optJSONObject("guestnet").optString("status"))));
        settle(); // the screen reads the guest network again

        activity.findViewById(R.id.netset).performClick();
        // The settings screen is built from the exact intent that netset started, so it gets the
        // same extras it would get in the app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        ShareSettingActivity setting = Robolectric.buildActivity(ShareSettingActivity.class, settings).setup().get();
        ((EditText) setting.findViewById(R.id.net_name)).setText("Guest-1");
        // Guest-1 contains a hyphen, which is outside the allowed characters, so it is refused
        // locally. Guest_客 then passes and, after the continue dialog, is stored as ssid.
        setting.findViewById(R.id.action_text_tv).performClick();
        assertEquals("只能输入：中文、数字、字母、下划线", ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.net_name)).setText("Guest_客");
        setting.findViewById(R.id.action_text_tv).performClick();
        clickInDialog("继续");
        assertTrue(waitFor(() -> "Guest_客".equals(server.box.optJSONObject("guestnet").optString("ssid"))));
    }

    @Test
    public void blockedGuestsAreListedAndLetBackOneOrAll() throws Exception {
        // With guest 0 blocked as well, the list shows two rows, and freeing row 1 changes guest
        // 2. So the seed already holds guest 2 as black, and Share2Activity's two rows are the
        // guests that are not blocked.
        server.box.getJSONArray("guests").getJSONObject(0).put("state", "black");
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView blocked = activity.findViewById(R.id.listview_blackname);
        assertTrue(waitFor(() -> blocked.getAdapter() != null && blocked.getAdapter().getCount() == 2));
        // A tap on a blocked row frees that guest with no dialog, and guest 0 must stay black.
        blocked.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> "allow".equals(state(2))));
        assertEquals("black", state(0));

        settle();
        activity.findViewById(R.id.action_btn1_ll).performClick(); // 移出黑名单: all of them
        // Freeing everyone asks for agreement first.
        clickInDialog("同意");
        assertTrue(waitFor(() -> "allow".equals(state(0))));
    }
}
