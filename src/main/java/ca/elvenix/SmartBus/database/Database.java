/*
 * Stores driver position reports in one SQLite table so they can be kept on the device and read
 * back in bulk. insertData adds one row per report. getTableResponce turns all rows into a
 * SaveCurrentPositionsList of SavePositionParams, getMultiposArray turns them into a JSONArray
 * with the same field names, and deleteAll clears the table. isEmpty and getTableCount let callers
 * check the table before reading. Every method reassigns the shared database field to the handle
 * it opens, and getTableResponce creates a second helper that deleteAll then reuses.
 */
package ca.elvenix.SmartBus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.elvenix.SmartBus.server.SaveCurrentPositionsList;
import ca.elvenix.SmartBus.server.route.SavePositionParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Database extends SQLiteOpenHelper {

        private static final String DB_NAME = "offline_Pos_Details.db";
        private static final String ROUTE_DETAILS_TABLE = "RouteDetailsForDriver";
        private static final String CURRENTDATE = "currentDate";
        private static final String CURRENTIME = "currentTime";
        private static final String DRIVERPROFILEID = "driverId";
        private static final String LATITUDE = "latitude";
        private static final String LONGITUDE = "longitude";
        private static final String NAME = "name";
        private static final String ROUTEID = "routeId";
        private static final String SPEED = "speed";
        private static final String STOPID = "stopId";
        private static final String TRIPID = "tripId";
        private static final String UNIQUEID = "uniqueId";
        private static final String VEHICLEID = "vehicleId";
    public static final String TAG = "Database";
        /**
         * Null until getTableResponce first runs; after that it holds a second helper built on the
         * application context, and deleteAll opens its handle from it too.
         */
        Database dbHelper;
        /**
         * getReadableDatabase and getWritableDatabase hand back the helper's cached handle, so
         * after getTableCount or deleteAll closes it, the next call on that helper reopens the
         * file.
         */
        public SQLiteDatabase database;
        private static final String ID = "id";
        private static final String DIRECTION = "direction";
        private static final String SERVERTIME = "serverTime";
        /**
         * Kept only to build dbHelper from its application context, which lives as long as the app
         * rather than one activity.
         */
        private Context context;
        boolean openDb;

        public Database(Context context) {
            // Version 3: raising this number makes onUpgrade drop the table on devices that hold a
            // file with an older version.
            super(context, DB_NAME, null, 3);
            this.context=context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when insertData leaves
            // it out; currentTime is declared DATETIME and every other column TEXT.
            String createTableSql = "CREATE TABLE " + ROUTE_DETAILS_TABLE + "("
                    + ID + " INTEGER PRIMARY KEY," + CURRENTDATE + " TEXT,"
                    + CURRENTIME + " DATETIME," + DRIVERPROFILEID + " TEXT,"+ LATITUDE + " TEXT,"
                    +  LONGITUDE + " TEXT," + NAME + " TEXT," + ROUTEID
                    + " TEXT," + SPEED + " TEXT," + STOPID + " TEXT," + TRIPID + " TEXT," + UNIQUEID
                    + " TEXT," + VEHICLEID + " TEXT" +  ")";
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(oldVersion != newVersion){
                // Stored rows are discarded, not migrated: a file at version 2 opened with version
                // 3 loses every row, then onCreate rebuilds the table empty.
                db.execSQL("DROP TABLE IF EXISTS "+ROUTE_DETAILS_TABLE);
                onCreate(db);
            }
        }

        /**
         * Inserts one report in its own transaction and returns the new row id, or -1 if the
         * insert fails.
         */
        public long insertData(String currentDate, String currentTime, String driverId,
                               String latitude, String longitude, String name, String routeId,
                               String speed, String stopId, String tripId, String uniqueId, String vehicleId) {
            database = this.getWritableDatabase();
            database.beginTransaction();
            ContentValues cv=new ContentValues();
            cv.put(CURRENTDATE, currentDate);
            cv.put(CURRENTIME, currentTime);
            cv.put(DRIVERPROFILEID, driverId);
            cv.put(LATITUDE, latitude);
            cv.put(LONGITUDE, longitude);
            cv.put(NAME, name);
            cv.put(ROUTEID, routeId);
            cv.put(SPEED, speed);
            cv.put(STOPID, stopId);
            cv.put(TRIPID, tripId);
            cv.put(UNIQUEID, uniqueId);
            cv.put(VEHICLEID,vehicleId);
            long res = database.insert(ROUTE_DETAILS_TABLE, null, cv);
            // Marking success before endTransaction commits the row; without it endTransaction
            // would roll the insert back.
            database.setTransactionSuccessful();
            database.endTransaction();
            return res;
        }
        //Looks up sqlite_master and returns "true" if the lookup
        //finds at least one matching row, otherwise "false"
        public boolean isEmpty() {
            database = this.getReadableDatabase();
            //Cursor to execute the query
            Cursor mCursor = database.rawQuery(
                    "select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{ROUTE_DETAILS_TABLE});
            // DISTINCT on tbl_name leaves at most one row, so count is 1 when the table exists and
            // 0 otherwise; on 0 rows moveToFirst fails and flag stays false.
            int count = mCursor.getCount();
            boolean flag = false;

            //Checking if the total rows is  greater than 0
            if (mCursor.moveToFirst()) {
                if(count > 0)
                    flag = true;
                else
                    flag = false;
            }
            mCursor.close();
            return flag;
        }

        public long getTableCount()
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // queryNumEntries runs a COUNT over the whole table and gives 0 when it is empty.
            long count = DatabaseUtils.queryNumEntries(db, ROUTE_DETAILS_TABLE);
            // This closes the helper's shared handle, so later calls on this helper get a reopened
            // one.
            db.close();
            return count;
        }
        public void deleteAll() {
            // Uses dbHelper once getTableResponce has created it, so rows are deleted through the
            // helper they were read through; before that, this helper.
            database = (dbHelper != null ? dbHelper : this).getWritableDatabase();
            // A null where clause removes every row but keeps the table.
            database.delete(ROUTE_DETAILS_TABLE, null, null);
            database.close();
        }
        /**
         * Returns a wrapper that always holds a list and never null. The list is empty when the
         * table is empty or the database can't be opened. The first call creates a second helper
         * and stores it in dbHelper; later calls reuse it.
         */
        public SaveCurrentPositionsList getTableResponce(){
            List<SavePositionParams> data=new ArrayList<>();
            SaveCurrentPositionsList saveCurrentPositionsList=new SaveCurrentPositionsList();
            try
            {
                // Created once; later calls reuse the same helper and its cached handle.
                if(dbHelper==null) dbHelper=new Database(context.getApplicationContext());
                String selectQuery = "SELECT  * FROM RouteDetailsForDriver";
                database = dbHelper.getReadableDatabase();
                Cursor mCursor = database.rawQuery(selectQuery, null);
                // Reset just before reading, so if an SQLiteException comes after this point the
                // wrapper still gets the rows added before it.
                data = new ArrayList<>();
                // For an empty table the count check skips the loop and the list stays empty.
                if(mCursor!=null && mCursor.getCount()>0){
                    if (mCursor.moveToFirst()) {
                        do {
                            SavePositionParams position = new SavePositionParams();
                            // Columns are looked up by name and the id column is not copied; a
                            // field that insertData stored as null comes back as null.
                            position.setCurrentDate(mCursor.getString(mCursor.getColumnIndex("currentDate")));
                            position.setCurrentTime(mCursor.getString(mCursor.getColumnIndex(CURRENTIME)));
                            position.setDriverId(mCursor.getString(mCursor.getColumnIndex(DRIVERPROFILEID)));
                            position.setLatitude(mCursor.getString(mCursor.getColumnIndex(LATITUDE)));
                            position.setLongitude(mCursor.getString(mCursor.getColumnIndex(LONGITUDE)));
                            position.setName(mCursor.getString(mCursor.getColumnIndex(NAME)));
                            position.setRouteId(mCursor.getString(mCursor.getColumnIndex(ROUTEID)));
                            position.setSpeed(mCursor.getString(mCursor.getColumnIndex(SPEED)));
                            position.setStopId(mCursor.getString(mCursor.getColumnIndex(STOPID)));
                            position.setTripId(mCursor.getString(mCursor.getColumnIndex(TRIPID)));
                            position.setUniqueId(mCursor.getString(mCursor.getColumnIndex(UNIQUEID)));
                            position.setVehicleId(mCursor.getString(mCursor.getColumnIndex(VEHICLEID)));
                            data.add(position);  // Adding position to list
                        } while (mCursor.moveToNext());
                    }
                }
                if(mCursor!=null) mCursor.close();
            }
            catch(SQLiteException se)
            {
                // Only SQLiteException is caught; it is logged and the list built so far is still
                // returned.
                Log.e(getClass().getSimpleName(), "Could not create or Open the database");
            }



            // Three rows in the table give a wrapper holding three SavePositionParams, in cursor
            // order.
            saveCurrentPositionsList.setSaveMultipleList(data);
            return saveCurrentPositionsList;
        }

        /**
         * Reads every row into a JSONArray of objects keyed like insertData's parameters, without
         * id. An empty table gives an empty array, because the failed moveToFirst leaves the
         * cursor after the last row and the while loop never runs.
         */
        public JSONArray getMultiposArray() {
            database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT  * FROM RouteDetailsForDriver", null);
            JSONArray resultSet     = new JSONArray();
            cursor.moveToFirst(); JSONObject data = null;
            while (cursor.isAfterLast() == false) {

                // The inner loop runs once per column, thirteen times here. Each pass builds a new
                // object with the same twelve fields, and the object put into the array for a row
                // is the one from the last pass.
                int totalColumn = cursor.getColumnCount();
                for( int i=0 ;  i< totalColumn ; i++ )
                {
                    if( cursor.getColumnName(i) != null )
                    {

                        data = new JSONObject();
                        try
                        {
                            data.put("currentDate",  cursor.getString(cursor.getColumnIndex(CURRENTDATE)));
                            data.put("currentTime",  cursor.getString(cursor.getColumnIndex(CURRENTIME)));
                            data.put("driverId",  cursor.getString(cursor.getColumnIndex(DRIVERPROFILEID)));
                            data.put("latitude",  cursor.getString(cursor.getColumnIndex(LATITUDE)));
                            data.put("longitude",  cursor.getString(cursor.getColumnIndex(LONGITUDE)));
                            data.put("name",  cursor.getString(cursor.getColumnIndex(NAME)));
                            data.put("routeId",  cursor.getString(cursor.getColumnIndex(ROUTEID)));
                            data.put("speed",  cursor.getString(cursor.getColumnIndex(SPEED)));
                            data.put("stopId",  cursor.getString(cursor.getColumnIndex(STOPID)));
                            data.put("tripId",  cursor.getString(cursor.getColumnIndex(TRIPID)));
                            data.put("uniqueId",  cursor.getString(cursor.getColumnIndex(UNIQUEID)));
                            data.put("vehicleId",  cursor.getString(cursor.getColumnIndex(VEHICLEID)));

                        }
                        catch(Exception e)
                        {
                            // JSON errors are logged under the tag chk, and the row's object keeps
                            // the fields set before the failure.
                            Log.d("chk",e.getMessage());
                        }
                    }
                }
                // Exactly one object is added per row, so three rows give an array of three
                // objects.
                resultSet.put(data);
                cursor.moveToNext();
            }
            cursor.close();

            return resultSet;
        }


    }
