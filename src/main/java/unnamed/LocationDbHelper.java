/*
 * Keeps location strings in one SQLite table, LOCATION_DATA, whose rows pair an autoincrement ID
 * with a text value. Callers add rows with saveLocation, read every row as an ID-to-text map with
 * getAllLocations, and remove rows by ID with deleteByIds. Each of these first calls openDatabase,
 * which reuses the shared database field or opens it again if it is null or closed. Schema version
 * changes in either direction drop the table and recreate it, discarding stored rows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationDbHelper extends SQLiteOpenHelper {

    /**
     * Shared handle used by the query and insert methods; closeDatabase or getAllLocations may
     * close it, and openDatabase then replaces it.
     */
    public SQLiteDatabase database;
    public Context context;
    public AppPreferenceStore helper;

    public LocationDbHelper(Context context) {
        // Raising this schema version makes onUpgrade run, which throws away every stored
        // location.
        super(context, "MqLocationDB.db", null, 1);
        this.context = context;
        helper = new AppPreferenceStore(context);
    }

    public final void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    public long getCount() {
        openDatabase();
        Cursor cursor = database.rawQuery("SELECT count(*) FROM LOCATION_DATA", null);
        try {
            // COUNT(*) yields exactly one row, so column 0 holds the total, 0 for an empty table.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    /**
     * Takes the database as a parameter because onCreate runs inside getWritableDatabase, before
     * openDatabase has assigned the field.
     */
    public final void createTable(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE LOCATION_DATA" +
                    "(ID INTEGER " +
                    " PRIMARY KEY AUTOINCREMENT," +
                    "MQ_LOCATION_DETAILS TEXT NOT NULL)");
        } catch (SQLiteException exception) {
            // The failure is logged and shown instead of thrown, so onCreate returns normally even
            // without the table.
            ErrorLogger.log(exception);
            showToast(exception.getMessage());
        }
    }

    public void deleteByIds(ArrayList<Long> ids) {
        System.out.println(ids.toString());
        openDatabase();
        // The list's string form without brackets gives a comma-separated id list
        final String deleteQuery = "DELETE FROM LOCATION_DATA WHERE ID in(" + ids.toString().replace("[", "").replace("]", "") + ")";
        // With ids [3, 7] this runs DELETE FROM LOCATION_DATA WHERE ID in(3, 7).
        database.execSQL(deleteQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Rows are dropped, not migrated, on any upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS LOCATION_DATA");
        onCreate(sqLiteDatabase);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LOCATION_DATA");
        onCreate(db);
    }

    public Map<Long, String> getAllLocations() {
        openDatabase();
        Map<Long, String> deviceLocations = new HashMap<>();
        Cursor cursor = database.rawQuery("select * from " + "LOCATION_DATA", null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is ID and column 1 the location text, matching the order in createTable.
            deviceLocations.put(cursor.getLong(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        // The handle is closed here, so later calls rely on openDatabase, which the other data
        // methods call first.
        closeDatabase();
        System.out.println("Key ides : " + deviceLocations.keySet());
        return deviceLocations;
    }


    public final void openDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        } else if (database != null && !database.isOpen()) {
            database = getWritableDatabase();
        }
    }


    public void saveLocation(String value) {
        openDatabase();
        // Stored locations are capped at 300 rows
        if (getCount() < 300) {
            // At the 300-row cap the value is dropped with no error or signal to the caller.
            ContentValues contentValues = new ContentValues();
            contentValues.put("MQ_LOCATION_DETAILS", value);
            database.insert("LOCATION_DATA", null, contentValues);
        }
    }

    public final void showToast(final String message) {
        // Posting to the main looper lets the toast appear even when the database work runs on
        // another thread.
        new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
