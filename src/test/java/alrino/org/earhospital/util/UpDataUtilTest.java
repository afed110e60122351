/*
 * Tests the upload queue that UpDataUtil keeps as one JSON array under MyApplication.UP_DATA_JSON.
 * It covers appending, changing one record's state by position, removing by position, and reading
 * stored values that are missing, blank or not JSON. record() fills every field so each one can be
 * checked after the round trip.
 */
package alrino.org.earhospital.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import alrino.org.earhospital.activity.MyApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The offline upload queue: records kept as one JSON array in the settings. */
@RunWith(RobolectricTestRunner.class)
public class UpDataUtilTest {

    private static UpData record(String title) {
        UpData data = new UpData();
        data.setUrl("tblTask/saveEquipmentThreshol");
        data.setParames("{}");
        data.setState("0");
        data.setTitle(title);
        data.setUpdataTime("2026-12-17 10:00");
        data.setFiles(Arrays.asList("/sdcard/a.jpg"));
        return data;
    }

    @Test
    public void addChangeStateAndRemoveKeepTheOtherRecords() throws Exception {
        UpDataUtil.setJSON(record("巡检 A"));
        UpDataUtil.setJSON(record("巡检 B"));
        // Positions are zero-based: index 1 changes only the second record's state.
        UpDataUtil.changeState(1, "1");
        JSONArray queue = UpDataUtil.getJSON();
        assertEquals(2, queue.length());
        assertEquals("0", queue.getJSONObject(0).getString("state"));
        assertEquals("1", queue.getJSONObject(1).getString("state"));
        // The files list survives as a nested JSON array.
        assertEquals("/sdcard/a.jpg", queue.getJSONObject(0).getJSONArray("files").getString(0));

        // Removing position 0 shifts the second record into its place.
        UpDataUtil.remove(0);
        queue = UpDataUtil.getJSON();
        assertEquals(1, queue.length());
        assertEquals("巡检 B", queue.getJSONObject(0).getString("title"));
    }

    @Test
    public void missingBlankAndUnparsableQueues() {
        // A missing key and a blank value both read as an empty queue, while unparsable text gives
        // null, so callers must handle null apart from empty.
        assertEquals(0, UpDataUtil.getJSON().length());
        MyApplication.editor.putString(MyApplication.UP_DATA_JSON, " ").commit();
        assertEquals(0, UpDataUtil.getJSON().length());
        MyApplication.editor.putString(MyApplication.UP_DATA_JSON, "not json").commit();
        assertNull(UpDataUtil.getJSON());
        // an empty string starts a new queue when a record is added
        MyApplication.editor.putString(MyApplication.UP_DATA_JSON, "").commit();
        UpDataUtil.setJSON(record("保养"));
        assertEquals(1, UpDataUtil.getJSON().length());
    }
}
