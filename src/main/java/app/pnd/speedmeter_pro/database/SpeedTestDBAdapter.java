/*
 * Stores speed-test results in one SQLite table whose columns are all text, through Android's
 * SQLiteOpenHelper. addSpeedTest, getSpeedList and deleteListData each open a writable connection
 * into the shared field db and close it before they return. Callers therefore do not need to call
 * open() first. open() and close() work on that same field, so close() requires that db has been
 * assigned by an earlier open or data call.
 */
package app.pnd.speedmeter_pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.pnd.speedmeter_pro.models.SpeedDataItem;

import java.util.ArrayList;

/**
 * Class which is used to insert values into the database and retrieves the data from the database.
 *
 */
public class SpeedTestDBAdapter extends SQLiteOpenHelper {
    public static final String TAG = "DATABASE";
    /**
     * open() compares only against READ_MODE, so any other value, this one included, opens a
     * writable connection.
     */
    public static final int WRITE_MODE = 2;
    public static final int READ_MODE = 1;


    /**
     * Holds whichever connection was opened most recently, because open() and each data method
     * reassign it.
     */
    SQLiteDatabase db;
    /**
     * Passed to the helper's constructor; onUpgrade runs only when this value is greater than the
     * version stored in the existing database file.
     */
    public static final int DATABASE_VERSION = 1;
    public static final int NEW_VERSION = 2;
    public static final String DATABASE_NAME = "speed_test_database";

    /* Fields of database */
    public static final String KEY_ID = "_id";
    public static final String KEY_PING_SPEED = "ping_speed";
    public static final String KEY_DOWNLOAD_SPEED = "download_speed";
    public static final String KEY_UPLOAD_SPEED = "upload_speed";
    public static final String KEY_DATE = "date_time";
    public static final String KEY_CONNECTION_TYPE = "conn_type";
    public static final String KEY_HOSTER = "hoster";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_NAME = "name";

    /* Table name */
    public static final String SPEED_TB = "speed_test";

    /**
     * Column order is _id, ping, download, upload, date, connection type, and getSpeedList reads
     * the columns by index 0 to 5, so any reordering here must be matched there.
     */
    public static final String CREATE_SPEED_TB =
            "create table " + SPEED_TB + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_PING_SPEED + " text, " + KEY_DOWNLOAD_SPEED + " text, "
                    + KEY_UPLOAD_SPEED + " text, " + KEY_DATE + " text, "
                    + KEY_CONNECTION_TYPE + " text" + ");";

    /**
     * Constructor of class
     */
    public SpeedTestDBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG, "Database created with the name : " + DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_SPEED_TB);
        Log.i(TAG, "Table is created with name : " + SPEED_TB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + DATABASE_VERSION + " to "
                + NEW_VERSION + ", which will destroy all old data");
        // Upgrading drops the table and recreates it empty, so every stored result is lost rather
        // than migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SPEED_TB);
        onCreate(sqLiteDatabase);
    }

    /**
     * Sets db for later use by close(); the data methods below ignore this and open their own
     * connections.
     */
    public synchronized void open(int dbMode) {
        if (dbMode == READ_MODE) {
            db = this.getReadableDatabase();
            Log.i(TAG, "Database opened in readable mode...");
        } else {
            db = this.getWritableDatabase();
            Log.i(TAG, "Database opened in writable mode...");
        }
    }

    @Override
    public synchronized void close() {
        db.close();

    }


    /**
     * Deletes one row per item, matching its id against _id. An id with no matching row deletes
     * nothing and is skipped silently, and an empty list only opens and closes the connection.
     */
    public void deleteListData(ArrayList<SpeedDataItem> dataItems) {
        db = this.getWritableDatabase();
        for (SpeedDataItem speedDataItem : dataItems) {
            Log.i(TAG, "Empty My Table..." + speedDataItem.getId());
            // The id is passed as a bound selection argument, so it is compared as a value and
            // never spliced into the SQL text.
            int deletedRows = db.delete(SPEED_TB, KEY_ID + " = ?", new String[]{speedDataItem.getId()});
            if (deletedRows > 0) {
                Log.i(TAG, "Empty My Table..." + deletedRows);
            }
        }
        db.close();
    }

    /**
     * method for adding the data into the database.
     *
     * @param pingSpeed      pingSpeed.
     * @param downloadSpeed  download speed.
     * @param uploadSpeed    upload speed.
     * @param dateTime       date and time.
     * @param connectionType connection type.
     */
    public long addSpeedTest(String pingSpeed,
                             String downloadSpeed,
                             String uploadSpeed,
                             String dateTime, String connectionType) {
        // Each insert opens and then closes its own connection, so this method can be called
        // without open().
        db = this.getWritableDatabase();
        ContentValues speedTestContentValues = new ContentValues();

        /* Adding key and value pairs */
        speedTestContentValues.put(KEY_PING_SPEED, pingSpeed);
        speedTestContentValues.put(KEY_DOWNLOAD_SPEED, downloadSpeed);
        speedTestContentValues.put(KEY_UPLOAD_SPEED, uploadSpeed);
        speedTestContentValues.put(KEY_DATE, dateTime);
        speedTestContentValues.put(KEY_CONNECTION_TYPE, connectionType);

        /* Inserting into date base */
        long rowId = db.insert(SPEED_TB,
                null,
                speedTestContentValues);

        // rowId is the new _id, or -1 if SQLiteDatabase.insert failed.
        db.close();
        return rowId;
    }

    /**
     * Method to retrieve all the data from my database
     *
     * @return list of stored speed test results, newest first.
     */
    public ArrayList<SpeedDataItem> getSpeedList() {
        ArrayList<SpeedDataItem> speedDataItems = new ArrayList<>();
        db = this.getWritableDatabase();
        // _id grows with each insert under AUTOINCREMENT, so descending order puts the newest
        // result first; for example, ids 1, 2, 3 come back as 3, 2, 1.
        Cursor speedCursor = db.query(SPEED_TB, null, null, null, null, null, KEY_ID + " DESC");
        SpeedDataItem speedDataItem;
        String pingSpeed, downloadSpeed, uploadSpeed, dateTime, connectionType;
        int id;
        // On an empty table moveToFirst returns false, so the caller gets an empty list and never
        // null.
        if (speedCursor.moveToFirst()) {
            do {
                id = speedCursor.getInt(0);
                pingSpeed = speedCursor.getString(1);
                downloadSpeed = speedCursor.getString(2);
                uploadSpeed = speedCursor.getString(3);
                dateTime = speedCursor.getString(4);
                connectionType = speedCursor.getString(5);
                // The integer id is turned into a String, which is the form deleteListData later
                // passes back as its selection argument.
                speedDataItem = new SpeedDataItem(id+"", pingSpeed, downloadSpeed, uploadSpeed, dateTime, connectionType);
                speedDataItems.add(speedDataItem);
            } while (speedCursor.moveToNext());
        }

        speedCursor.close();
        db.close();
        return speedDataItems;
    }
}
