package ca.elvenix.SmartBus.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.elvenix.SmartBus.server.route.SavePositionParams;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void storesPositionsAndEmptiesTheTable() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.insertData("2026-12-18", "08:00:00", "d1", "45.50", "-73.56", "Bus 1", "r1", "12.5", "s1", "t1", "u1", "v1");
        db.insertData("2026-12-18", "08:00:10", "d1", "45.51", "-73.57", "Bus 1", "r1", "20.0", "s2", "t1", "u2", "v1");

        List<SavePositionParams> rows = db.getTableResponce().getSaveMultipleList();
        assertEquals(2, rows.size());
        assertEquals("45.51", rows.get(1).getLatitude());
        assertEquals("20.0", rows.get(1).getSpeed());
        assertEquals("s2", rows.get(1).getStopId());
        assertEquals("t1", rows.get(0).getTripId());

        JSONArray json = db.getMultiposArray();
        assertEquals(2, json.length());
        assertEquals("-73.56", json.getJSONObject(0).getString("longitude"));
        assertEquals("u2", json.getJSONObject(1).getString("uniqueId"));
        assertEquals(2, db.getTableCount());

        db.deleteAll();
        assertEquals(0, db.getTableCount());
        assertEquals(0, db.getTableResponce().getSaveMultipleList().size());
    }
}
