/*
 * Runs RecordDbUtil against the application's database under Robolectric, checking search history
 * and play and download records.
 */
package com.bratenor.zhuiju.activity.follow.bean.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDbUtilTest {

    @Test
    public void lastSearchWordsComeNewestFirstUpToTheLimitAndCountRepeats() throws Exception {
        RecordDbUtil db = new RecordDbUtil(RuntimeEnvironment.getApplication());
        for (String word : new String[] { "a", "b", "c", "a" }) {
            db.saveOrUpdateSearchWordBean(word);
            Thread.sleep(2); // each search a later time
        }
        // Four saves of three words: "a" was saved again last, so it leads with a count of 2, then
        // comes "c", and "b" falls beyond the limit of 2.
        List<SearchWordBean> words = db.findLastSearchWordBeans("lastTime", 2);
        assertEquals(2, words.size());
        assertEquals("a", words.get(0).getWord());
        assertEquals(2, words.get(0).getSearchTimes());
        assertEquals("c", words.get(1).getWord());
    }

    @Test
    public void recordsOfShow1Episode23AndShow12Episode3AreKeptApart() {
        RecordDbUtil db = new RecordDbUtil(RuntimeEnvironment.getApplication());
        // Joined as digits, series 1 episode 23 and series 12 episode 3 both read 123, so these
        // two records test that the lookups keep the two ids separate.
        db.savePlayRecord(new PlayRecordBean(1, 23, 40, 0, 0, 0));
        db.savePlayRecord(new PlayRecordBean(12, 3, 70, 0, 0, 0));
        // Episode 23 of series 1 must return its own progress of 40, not the 70 saved for the
        // other pair.
        assertEquals(40, db.findPlayRecordBean(1, 23).getProgress());
        db.saveDownloadRecord(new DownloadRecordBean(1, 23));
        db.saveDownloadRecord(new DownloadRecordBean(12, 3));
        // Only series 1's download counts, though the other record's digits join the same way.
        assertEquals(1, db.findAllDownloadRecordBean(1).size());
    }
}
