/*
 * Static pass-through wrappers over SQLiteOpenHelper and SQLiteDatabase calls for write-ahead
 * logging, deleting a database file and cancellable raw queries; each forwards its arguments and
 * returns the framework's result unchanged.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;

import java.io.File;

public final class SqliteCompat {
    public static void setWalEnabled(SQLiteOpenHelper helper, boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

    public static boolean isWalEnabled(SQLiteDatabase database) {
        return database.isWriteAheadLoggingEnabled();
    }

    /**
     * SQLiteDatabase.deleteDatabase also removes the journal and other companion files of the
     * database.
     */
    public static boolean deleteDatabase(File databaseFile) {
        return SQLiteDatabase.deleteDatabase(databaseFile);
    }

    /**
     * Reorders the arguments for rawQueryWithFactory, which takes the cursor factory first and the
     * table as its edit-table argument; a null factory selects the default cursor.
     */
    public static Cursor rawQueryWithCancel(SQLiteDatabase database, String sql, String[] whereArgs, String table, CancellationSignal cancellationSignal, SQLiteDatabase.CursorFactory cursorFactory) {
        return database.rawQueryWithFactory(cursorFactory, sql, whereArgs, table, cancellationSignal);
    }
}
