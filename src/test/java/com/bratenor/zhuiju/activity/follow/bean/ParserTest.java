/*
 * Checks how Parser maps JSON arrays onto beans: each key fills the field of the same name, absent
 * keys leave fields at their defaults, an unknown key is ignored, and one value of the wrong type
 * makes the whole call throw.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void keysFillFieldsOfTheSameNameAndMissingOnesStayUnset() throws Exception {
        // The extra key is not a VideoBean field, yet parsing still succeeds.
        List<VideoBean> videos = Parser.parserLocalVideos(new JSONArray(
                "[{\"videoid\":7,\"videoseq\":\"3\",\"name\":\"第3集\",\"watched\":true,\"state\":\"complete\",\"extra\":1}]"));
        VideoBean video = videos.get(0);
        assertEquals(7, video.getVideoid());
        assertEquals(3, video.getVideoseq()); // a number sent as text is read as a number
        assertEquals("第3集", video.getName());
        assertTrue(video.isWatched());
        assertEquals("complete", video.getState());
        // Neither pic nor checked was in the JSON, so they keep their defaults of null and false.
        assertNull(video.getPic());
        assertFalse(video.isChecked());
    }

    @Test(expected = JSONException.class)
    public void aValueOfTheWrongKindFailsTheWholeList() throws Exception {
        // The first element is valid, but the second's text playid throws, so the call returns no
        // list at all, not even a partial one.
        Parser.parserLocalPlays(new JSONArray("[{\"playid\":101},{\"playid\":\"not a number\"}]"));
    }
}
