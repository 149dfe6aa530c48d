/*
 * Tests the search screen in three stages: hot words and history, fuzzy words while typing, and
 * results. Each stage's list is found by its view id, and the null checks show that these views
 * exist only while their stage is shown. A result opens PlayInfosActivity with the chosen
 * PlayBean, searches are kept as history, and an empty keyword gives no results.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivity_newTest extends AppTest {

    private SearchActivity_new open() throws Exception {
        // The screen asks the server for words as it starts, so the user is signed in with a token
        // first.
        signedInWithToken();
        return Robolectric.buildActivity(SearchActivity_new.class).setup().get();
    }

    @Test
    public void hotWordsThenFuzzyWordsThenResultsThatOpenTheSeries() throws Exception {
        SearchActivity_new activity = open();
        ViewGroup hot = activity.findViewById(R.id.search_hotword_fl);
        assertTrue(waitFor(() -> hot.getChildCount() == 4)); // the cloud's hot keywords
        assertEquals(35, hot.getChildAt(0).getLayoutParams().height); // 35 dp at density 1

        ((EditText) activity.findViewById(R.id.search_input)).setText("胡");
        // The fuzzy list view does not exist until typing brings that stage, hence the null check
        // before reading its adapter.
        assertTrue(waitFor(() -> activity.findViewById(R.id.fuzzy_word_lv) != null
                && ((ListView) activity.findViewById(R.id.fuzzy_word_lv)).getAdapter().getCount() == 1));

        // search_text starts the search for the typed keyword.
        activity.findViewById(R.id.search_text).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.search_result_lv) != null
                && ((ListView) activity.findViewById(R.id.search_result_lv)).getAdapter().getCount() == 2));
        ListView results = activity.findViewById(R.id.search_result_lv);
        // Position 1 of the two results is 伪装者, whose PlayBean goes into the intent as a
        // Serializable extra.
        results.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayInfosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("伪装者", ((PlayBean) intent.getSerializableExtra("play")).getName());
    }

    @Test
    public void searchesAreKeptAsHistoryAndAnEmptyKeywordIsRefused() throws Exception {
        SearchActivity_new activity = open();
        // With nothing typed, the search never builds the result list.
        activity.findViewById(R.id.search_text).performClick();
        settle();
        assertNull(activity.findViewById(R.id.search_result_lv));

        ((EditText) activity.findViewById(R.id.search_input)).setText("琅琊");
        activity.findViewById(R.id.search_text).performClick();
        settle();
        activity.onBackPressed(); // to the fuzzy words
        activity.onBackPressed(); // to the history
        assertTrue(waitFor(() -> activity.findViewById(R.id.search_history_fl) != null
                && ((ViewGroup) activity.findViewById(R.id.search_history_fl)).getChildCount() == 1));
        // withText finds the history entry holding the searched keyword.
        assertNotNull(withText(activity.findViewById(R.id.search_history_fl), "琅琊"));

        // a screen left before its words come
        Robolectric.buildActivity(SearchActivity_new.class).setup().pause().stop().destroy();
        // settle lets the destroyed screen's requests come back, so a late reply that breaks it
        // fails the test.
        settle();
    }
}
