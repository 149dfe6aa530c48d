/*
 * Tests the category pager of PlaysClassifyActivity, where each tab is a PageFragmentNew whose
 * plays list fills from the server. A token error makes a page fetch a token and retry, and this
 * happens once per page even when the error lasts. Pulling loads further pages without listing any
 * series twice. Pages are found by the tag FragmentPagerAdapter gives them, and the waits poll
 * their public plays list.
 */
package com.bratenor.zhuiju.activity.follow.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class PlaysClassifyActivityTest extends AppTest {

    /** The page of a tab, as the pager names it. */
    private static PageFragmentNew tab(PlaysClassifyActivity activity, int index) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position; a page not yet created gives null here.
        return (PageFragmentNew) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    @Test
    public void tokenErrorFetchesANewTokenAndListsEachCategory() throws Exception {
        signedIn();
        // A token the server does not accept sends the first requests down the token-error path.
        MyDataCenter.token = "stale";
        PlaysClassifyActivity activity = Robolectric.buildActivity(PlaysClassifyActivity.class).setup().get();
        assertTrue(waitFor(() -> tab(activity, 0).plays.size() == 2 && tab(activity, 1).plays.size() == 1));
        assertEquals("琅琊榜", tab(activity, 0).plays.get(0).getName());
        assertEquals("伪装者", tab(activity, 0).plays.get(1).getName());
        assertEquals("欢乐颂", tab(activity, 1).plays.get(0).getName());
        // The retry put a new token into MyDataCenter.
        assertNotEquals("stale", MyDataCenter.token);
    }

    @Test
    public void pullingDownFromTheFirstTwoPagesShowsEachSeriesOnce() throws Exception {
        signedInWithToken();
        for (int i = 0; i < 20; i++) { // 22 series in the first tab's category: a second page of 2
            // Going through toString copies series 102, so the seeded one keeps its own playid
            // while each copy gets 200 to 219.
            server.plays.put(new JSONObject(server.findPlay("102").toString()).put("playid", 200 + i));
        }
        PlaysClassifyActivity activity = Robolectric.buildActivity(PlaysClassifyActivity.class).setup().get();
        // The first page holds 20 of the 22 series.
        assertTrue(waitFor(() -> tab(activity, 0).plays.size() == 20));
        PageFragmentNew page = tab(activity, 0);
        // pullPlays(true) brings the second page and takes the list from 20 to 22; after
        // pullPlays(false), the list must still hold 22 distinct playids.
        page.pullPlays(true);
        assertTrue(waitFor(() -> page.plays.size() == 22));
        page.pullPlays(false);
        settle();
        assertEquals(22, page.plays.stream().map(PlayBean::getPlayid).distinct().count());
    }

    @Test
    public void lastingTokenErrorIsRetriedOnlyOnce() throws Exception {
        signedIn();
        // A 72-character token the server does not know is stored in SpUtils with the current time
        // in seconds and also set in MyDataCenter, so the stored token does no better than the one
        // that failed.
        String unknown = String.join("", Collections.nCopies(72, "a"));
        SpUtils.setToken(unknown);
        SpUtils.setPwd(System.currentTimeMillis() / 1000);
        MyDataCenter.token = unknown;
        PlaysClassifyActivity activity = Robolectric.buildActivity(PlaysClassifyActivity.class).setup().get();
        settle();
        settle();
        // each tab got a token error, took the stored token once and stopped
        for (int i = 0; i < 7; i++) {
            assertEquals(1, tab(activity, i).tokenRetryCount);
        }
        // The single retry failed too, so no series arrive.
        assertEquals(0, tab(activity, 0).plays.size());
    }
}
