/*
 * Keeps an on-device SQLite database of form data tables plus two bookkeeping tables: tableQuery,
 * which stores SQL text per query id, and tablePostPocessQuery, which stores SQL per form and
 * control. The table list given to initTables drives schema creation in the inner OfflineDbHelper,
 * so it must be set before the database is first opened. Row inserts and deletes report through
 * updatePendingKey, which rewrites a scheduled-file key in AppPreferenceStore and returns an
 * Object[] of {key, record count, saved flag}. Stored SQL carries ~token~ placeholders that
 * replacePlaceholders fills from control values or session constants before fetchQueryResults or
 * runPostProcessQueries execute it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.fentalix.datadesignstudio.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.OfflineQueryBean;
import com.fentalix.java_beans.PostProcessBean;
import com.fentalix.java_beans.TableBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineFormsDbManager {
    /**
     * Created once by the constructor; as an inner class it reads this object's tables field from
     * its onCreate and onUpgrade.
     */
    public OfflineDbHelper dbHelper;
    /**
     * Null until initTables runs; while it is null or empty, onCreate creates nothing.
     */
    public ArrayList<TableBean> tables;

    public OfflineFormsDbManager(Context context) {
        dbHelper = new OfflineDbHelper(context);
    }


    /**
     * Sets tables before opening the database because a first-time open calls onCreate, which
     * reads them; the explicit onCreate call then applies the list to an existing database too,
     * since SQLiteOpenHelper calls onCreate itself only when the file is new.
     */
    public void initTables(ArrayList<TableBean> tables) {
        this.tables = tables;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.onCreate(database);
    }

    public final void logInfo(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Records a non-fatal exception in Crashlytics, letting callers log a failure and carry on
     * instead of rethrowing.
     */
    public final void logError(Throwable th) {
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    public Object[] insertRows(AppPreferenceStore preferenceStore, String originalFileName, Map<String, List<ContentValues>> tableValuesMap) {
        return insertRowsInTransaction(preferenceStore, originalFileName, tableValuesMap);

    }

    /**
     * Inserts each table's rows in a separate transaction that commits only when updatePendingKey
     * saves the rewritten key. Both the key and the count carry over between tables: scheduleKeys
     * is never cleared, and the key returned for one table is the one looked up for the next.
     * Example: key f%%t with tables of 3 and 2 rows gives a first call with count 3 returning
     * f%%t%%d%%3, then a second that looks up f%%t%%d%%3 with count 5 and returns f%%t%%d%%5.
     */
    public final Object[] insertRowsInTransaction(AppPreferenceStore preferenceStore, String originalFileName, Map<String, List<ContentValues>> tableValuesMap) {
        Object[] res = {originalFileName, "0", false};
        long insert;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<String> scheduleKeys = new ArrayList<>();
        for (String tableName : tableValuesMap.keySet()) {
            List<ContentValues> contentValues = tableValuesMap.get(tableName);
            db.beginTransaction();
            try {
                for (ContentValues values : contentValues) {
                    insert = db.insertOrThrow(tableName, null, values);
                    // The row ids are collected only so their number can be reported as the record
                    // count.
                    if (insert != -1) {
                        scheduleKeys.add(String.valueOf(insert));
                    } else {
                       /* revert all rows if getting in trouble*/
                        db.endTransaction();
                        // Returning without setTransactionSuccessful rolls back this table's rows;
                        // tables already committed stay, and res keeps their result.
                        return res;
                    }
                }

                res = updatePendingKey(preferenceStore, String.valueOf(res[0]), String.valueOf(scheduleKeys.size()));
                // When the preference save fails, the transaction is left unmarked and rolls back
                // in finally, so the reported count is reset to "0".
                if ((boolean) res[2]) {
                    db.setTransactionSuccessful();
                } else {
                    res[1] = "0";
                }

            } catch (Exception e) {
                // An insert failure, which insertOrThrow raises as an exception, lands here; the
                // unmarked transaction rolls back and the loop moves on to the next table.
                ErrorLogger.log(e);
            } finally {
                // The early return above has already ended the transaction and finally still runs,
                // so this check keeps it from being ended a second time.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return res;
    }

    /**
     * Linear equals-based search, used by fetchQueryResults to test whether a result column name
     * is present.
     */
    public final boolean containsString(String[] haystack, String needle) {
        return Arrays.asList(haystack).contains(needle);
    }

    /**
     * Deletes rows matching conditions given as JSON objects with COLUMN, VALUE, OPERATOR and
     * NEXTOPERATOR keys, after first checking that any row matches. Column names and operators are
     * pasted into the SQL, while values are bound as ? arguments. Returns res[1] = "-1" when
     * nothing matched, the deleted count with the rewritten key when updatePendingKey finds the
     * key, and otherwise {originalFileName, "0", false}.
     */
    public Object[] deleteRecords(AppPreferenceStore preferenceStore, String originalFileName, JSONArray fieldsRDId, String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = new String[fieldsRDId.length()];
        Object[] res = {originalFileName, "0", false};
        Cursor cursor = null;
        try {
            JSONObject jsonObject;
            String coloumn, value, operator, nextOperator;

            StringBuilder queryValues = new StringBuilder();
            for (int i = 0; i < fieldsRDId.length(); i++) {
                jsonObject = fieldsRDId.getJSONObject(i);
                coloumn = jsonObject.getString("COLUMN");
                value = jsonObject.getString("VALUE");
                operator = jsonObject.getString("OPERATOR");
                // All four keys are read with getString, so a missing one, even NEXTOPERATOR on
                // the last entry, throws JSONException and the default result is returned.
                nextOperator = jsonObject.getString("NEXTOPERATOR");

                queryValues.append(coloumn)
                        .append(" ")
                        .append(operator)
                        .append(" ")
                        .append("?");

                whereArgs[i] = value;

                // Separators go only between conditions; example: [{id, 5, =, AND}, {name, x,
                // LIKE, -}] gives "id = ? AND name LIKE ?" with whereArgs [5, x].
                if (fieldsRDId.length() != i + 1) {
                    queryValues.append(" ")
                            .append(nextOperator)
                            .append(" ");
                }
            }
            // An empty array selects every row with " 1 " and an empty whereArgs array.
            String whereClause = queryValues.length() > 0 ? queryValues.toString() : " 1 ";
            // The distinct query is used only for its row count, which decides between deleting
            // and reporting -1.
            cursor = db.query(true, tableName, null, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                logInfo("tableName = " + tableName + ", select before deleteQuery = " + fieldsRDId + ", WhereClause = " + whereClause + ", cursor count = " + cursor.getCount());
                int delete = db.delete(tableName, whereClause, whereArgs);
                if (delete > 0) {
                    // If nothing was deleted, res keeps its default count of "0".
                    res = updatePendingKey(preferenceStore, originalFileName, String.valueOf(delete));
                }
                logInfo("delete on tableName = " + tableName +
                                ", deleteQuery  WhereClause = " + whereClause +
                                ", whereArgs = " + Arrays.toString(whereArgs) +
                                ", delete count = " + delete
                );
            } else {
                res[1] = "-1";
                logInfo("tableName = " + tableName + ", select before deleteQuery = " + fieldsRDId + ", WhereClause = " + whereClause + ", cursor is null or size 0(if cursor not null = " + (cursor == null));
                // The empty match is also recorded as a non-fatal exception next to the log line.
                logError(new Exception("No Record for delete"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // JSON and SQL failures are logged, and the current res is returned instead of the
            // exception propagating.
            logError(e);
        }

        return res;
    }

    /**
     * Looks up originalFileName among the scheduled keys and replaces it with
     * fileName%%tableName%%d%%totalRecord, keeping only its first two %%-separated parts; example:
     * sales%%items%%p%%4 with totalRecord 12 becomes sales%%items%%d%%12. The key must contain %%
     * at least once, because keyParts[1] is read unconditionally. res[2] is true only when the
     * store saved the new set.
     */
    public final Object[] updatePendingKey(AppPreferenceStore preferenceStore, String originalFileName, String totalRecord) {
        Object[] res = {originalFileName, "0", false};
        // A zero count leaves the store untouched and reports the saved flag as false.
        if (totalRecord.equalsIgnoreCase("0")) {
            return res;
        }
        // Works on a new LinkedHashSet, so the set can be edited and saved back whole while
        // keeping its order.
        Set<String> pendingFileKeys = new LinkedHashSet<>(preferenceStore.getScheduledFileNames());

        if (pendingFileKeys.contains(originalFileName)) {
            pendingFileKeys.remove(originalFileName);
            String[] keyParts = originalFileName.split("%%");
            String fileName = keyParts[0];
            String tableName = keyParts[1];
            String downloadedFlag = "d";
            String newPendingKey = fileName.concat("%%").concat(tableName).concat("%%").concat(downloadedFlag).concat("%%").concat(totalRecord);
            // Because the old key is removed first, the rewritten key moves to the end of the
            // iteration order.
            pendingFileKeys.add(newPendingKey);
            boolean isSuccess = preferenceStore.saveScheduledFileNames(pendingFileKeys);
            res[0] = newPendingKey;
            res[1] = totalRecord;
            res[2] = isSuccess;
        }
        return res;
    }


    /**
     * The column keys must match those that createQueryTable defines for tableQuery.
     */
    public final ContentValues buildQueryValues(OfflineQueryBean offlineQueryBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("columnFormId", offlineQueryBean.getFormId());
        contentValues.put("columnQuery_id", offlineQueryBean.getQueryId());
        contentValues.put("query", offlineQueryBean.getGeneratedQuery());
        return contentValues;
    }

    /**
     * Writes each bean to tableQuery, updating every row that already has its query id and
     * inserting otherwise. No transaction is used, so each write commits on its own, and a query
     * id repeated in the list ends as an update carrying the later bean's values.
     */
    public void upsertOfflineQueries(ArrayList<OfflineQueryBean> offlineQueries) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String columnQuery_id = "columnQuery_id";

        for (OfflineQueryBean bean : offlineQueries) {
            ContentValues contentValues = buildQueryValues(bean);
            Cursor cursor = db.rawQuery("select columnFormId from tableQuery where ".concat(columnQuery_id).concat(" =? "), new String[]{bean.getQueryId()});
            if (cursor != null && cursor.getCount() > 0) {

                db.update("tableQuery",
                        contentValues,
                        columnQuery_id.concat(" =? "),
                        new String[]{bean.getQueryId()});
                cursor.close();
            } else {
                long inserted = db.insert("tableQuery", null, contentValues);
                // db.insert returns -1 instead of throwing when the row cannot be written, and
                // that value is only logged.
                AppLogger.log("inserted => ", inserted, "d");
            }
        }

    }

    /**
     * Stores each flattened post-process row in its own transaction, so a failing row rolls back
     * alone and the others still commit.
     */
    public void upsertPostProcessQueries(Map<String, Map<String, ArrayList<PostProcessBean>>> postProcess) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<ContentValues> postProcessValues = buildPostProcessValues(postProcess);
        for (ContentValues values : postProcessValues) {
            String columnQuery_Id = values.getAsString("columnQuery_id");
            String columnFormId = values.getAsString("columnFormId");
            String columnControlId = values.getAsString("columnControlId");

            try {
                db.beginTransaction();
                // A null query id throws at trim inside the try, so that row is logged and
                // skipped. A blank id is stored as NULL by removing the column before the insert,
                // and earlier rows are matched with is null because = '' would not find NULL
                // values.
                if (columnQuery_Id.trim().equalsIgnoreCase("")) {
                    StringBuilder whereClause = new StringBuilder();
                    whereClause.append("columnControlId")
                            .append(" =? AND ")
                            .append("columnFormId")
                            .append(" =? AND ")
                            .append("columnQuery_id")
                            .append(" is null ");
                    db.delete("tablePostPocessQuery", whereClause.toString(), new String[]{columnControlId, columnFormId});
                    values.remove("columnQuery_id");
                    db.insertOrThrow("tablePostPocessQuery", null, values);
                } else {
                    StringBuilder whereClause = new StringBuilder();
                    whereClause.append("columnControlId")
                            .append(" =? AND ")
                            .append("columnFormId")
                            .append(" =? AND ")
                            .append("columnQuery_id")
                            .append(" =? ");

                    // Matching rows are deleted before the existence check in the same
                    // transaction, so the check then finds none and the insert branch runs; the
                    // net effect is a replace of any prior rows for this control, form and query
                    // id.
                    db.delete("tablePostPocessQuery",
                            "columnControlId"
                                    .concat(" =? AND ")
                                    .concat("columnFormId")
                                    .concat(" =? AND ")
                                    .concat("columnQuery_id")
                                    .concat(" =?"),
                            new String[]{columnControlId, columnFormId, columnQuery_Id});

                    Cursor cursor = db.rawQuery("select columnFormId from tablePostPocessQuery".concat(" where ")
                            .concat(whereClause.toString()), new String[]{columnControlId, columnFormId, columnQuery_Id});
                    if (cursor == null || cursor.getCount() <= 0) {
                        db.insertOrThrow("tablePostPocessQuery", null, values);
                    } else {
                        db.update("tablePostPocessQuery",
                                values,
                                whereClause.toString(),
                                new String[]{columnControlId, columnFormId, columnQuery_Id});
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Flattens form id to control id to beans into one ContentValues per bean, in map iteration
     * order; example: form F with control C holding two beans yields two rows sharing F and C.
     */
    public final List<ContentValues> buildPostProcessValues(Map<String, Map<String, ArrayList<PostProcessBean>>> postProcess) {
        List<ContentValues> values = new ArrayList<>();
        for (String formId : postProcess.keySet()) {
            Map<String, ArrayList<PostProcessBean>> postMap = postProcess.get(formId);
            for (String postControlId : postMap.keySet()) {
                ArrayList<PostProcessBean> postQueries = postMap.get(postControlId);
                for (PostProcessBean bean : postQueries) {
                    String postQuery = bean.getGeneratedQuery();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("columnFormId", formId);
                    contentValues.put("columnControlId", postControlId);
                    contentValues.put("columnQuery_id", bean.getPrePostQueryId());
                    contentValues.put("query", postQuery);
                    values.add(contentValues);
                }
            }
        }
        return values;
    }

    public void saveRows(Map<String, List<ContentValues>> tableValuesMap) {
        replacePostProcessRows(tableValuesMap);
    }

    /**
     * Replaces each named table's contents: within one transaction per table it deletes every row,
     * then inserts the given list. A null list leaves the table untouched, an empty list clears
     * it, and since db.insert returns -1 rather than throwing, a failing row is skipped while the
     * rest commit.
     */
    public final void replacePostProcessRows(Map<String, List<ContentValues>> tableValuesMap) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (String tableName : tableValuesMap.keySet()) {
            List<ContentValues> contentValues = tableValuesMap.get(tableName);
            db.beginTransaction();
            try {
                if (contentValues != null) {
                    db.delete(tableName, "1", null);
                    for (ContentValues values : contentValues) {
                        db.insert(tableName, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs every stored post-process statement for the given form and control, after filling its
     * placeholders from controlSet. Exceptions from execSQL are not caught here, so one failing
     * statement stops the rest and reaches the caller.
     */
    public void runPostProcessQueries(String columnControlId, String columnFormId, String formControlsJsonString, SparseArray<ControlBean> controlSet) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        // Probing sqlite_master first lets a database without tablePostPocessQuery return quietly
        // instead of failing in the query below.
        Cursor dbCursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'tablePostPocessQuery'", null);
        if (dbCursor != null) {
            if (dbCursor.getCount() == 0) {
                dbCursor.close();
                return;
            }
            dbCursor.close();
        }

        Cursor cursor = db.query("tablePostPocessQuery",
                new String[]{"query"},
                "columnFormId"
                        .concat(" =? AND ")
                        .concat("columnControlId")
                        .concat(" =? "),
                new String[]{columnFormId, columnControlId}, null, null, null
        );

        // Statements run in whatever order SQLite returns them, as no ORDER BY is given.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String query = getColumnString(cursor, "query");
                    AppLogger.log("post query===>> ", query, "d");
                    String replacedQuery = replacePlaceholders(query, formControlsJsonString, controlSet);
                    AppLogger.log("post replaced query>> ", replacedQuery, "d");
                    db.execSQL(replacedQuery);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * Loads the SQL stored for queryId, fills its placeholders, runs it, and turns each result row
     * into an ordered map. Any exception, including a queryId with no stored row, makes the method
     * return null, while a query that returns no rows gives an empty list.
     */
    public ArrayList<LinkedHashMap<String, ArrayList<String>>> fetchQueryResults(String queryId, String formId, SparseArray<ControlBean> controls, ControlBeanEvent event) {
        ArrayList<LinkedHashMap<String, ArrayList<String>>> results = new ArrayList<>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM tableQuery WHERE columnQuery_id = ?";
            Cursor cursor = db.rawQuery(query, new String[]{queryId});
            if (cursor != null) {

                // If no row matched, moveToFirst returns false and the getString below throws,
                // which ends in the null return.
                cursor.moveToFirst();
                String actualQuery = cursor.getString(cursor.getColumnIndex("query"));
                actualQuery = replacePlaceholders(actualQuery, formId, controls);

                Cursor resultCursor = db.rawQuery(actualQuery, null);
                if (resultCursor != null) {
                    resultCursor.getCount();

                    if (resultCursor.moveToFirst()) {
                        int rowNumber = 0;
                        do {
                            LinkedHashMap<String, ArrayList<String>> rows = new LinkedHashMap<>();
                            for (int column = 0; column < resultCursor.getColumnCount(); column++) {
                                String cellData = resultCursor.getString(column);
                                ArrayList<String> rowData = new ArrayList<>();
                                String columnKey;
                                // With a child control, every column of a row goes under the same
                                // key child#row holding just the cell, so the map keeps the last
                                // column's value; example: child c, row 0 with columns a and b
                                // gives {c#0: [b], AC_ID: [query id]}. Otherwise each column name
                                // maps to [cell, TEXT, "", "", ""].
                                if (!event.getChild_control().isEmpty()) {

                                    columnKey = event.getChild_control() + "#" + rowNumber;
                                    rowData.add(0, cellData);
                                } else {
                                    columnKey = resultCursor.getColumnName(column);
                                    rowData.add(0, cellData);
                                    rowData.add(1, "TEXT");
                                    rowData.add(2, "");
                                    rowData.add(3, "");
                                    rowData.add(4, "");
                                }
                                rows.put(columnKey, rowData);
                            }

                            // The event's control must be present in controls; a missing one
                            // throws and the method returns null.
                            ControlBean currentControl = controls.get(event.getControlId());

                            // For a GRIDTEXT control, child columns absent from the result are
                            // added with an empty value, so each map carries every child name.
                            if (currentControl.getControlType().equalsIgnoreCase("GRIDTEXT") && event.getChild_control().isEmpty()) {
                                for (ChieldControlBean children : currentControl.getChildControl()) {
                                    if (!containsString(resultCursor.getColumnNames(), children.getControlName())) {
                                        ArrayList<String> rowData = new ArrayList<>();
                                        rowData.add(0, "");
                                        rowData.add(1, "TEXT");
                                        rowData.add(2, "");
                                        rowData.add(3, "");
                                        rowData.add(4, "");
                                        rows.put(children.getControlName(), rowData);
                                    }
                                }
                            }

                            if (!event.getChild_control().isEmpty()) {
                                ArrayList<String> rowData = new ArrayList<>();
                                rowData.add(0, String.valueOf(event.getQueryId()));
                                rows.put("AC_ID", rowData);
                                // rowNumber advances only in the child-control case, where it
                                // keeps each row's key distinct.
                                rowNumber++;
                            }

                            results.add(rows);
                        } while (resultCursor.moveToNext());

                    }
                    resultCursor.close();
                }
                cursor.close();
            }
        } catch (Exception e) {
            return null;
        }

        return results;
    }

    /**
     * Replaces each ~token~ with a value; the non-greedy pattern makes ~a~ and ~b~ two tokens.
     * Tokens with @ are prefix@value pairs: CONSTANT and PAGECONSTANT insert the value, and
     * APPCONSTANT selects the server user id, user id or role from the session. Other tokens must
     * be integer control ids whose value has its single quotes doubled, while constants go in as
     * given. Example: control 12 holding A'1 turns id='~12~' into id='A''1'.
     */
    public final String replacePlaceholders(String columnQuery, String formControlsJsonString, SparseArray<ControlBean> controls) {
        String pattern = "\\~(.*?)\\~";
        Pattern placeholderPattern = Pattern.compile(pattern);
        Matcher matcher = placeholderPattern.matcher(columnQuery);
        StringBuffer stringBuffer = new StringBuffer();
        String controlIdOrConstant;
        String[] prefixConstant;

        String replaceValue = "";
        while (matcher.find()) {
            controlIdOrConstant = matcher.group(1);

            if (controlIdOrConstant.contains("@")) {
                // split drops trailing empty strings, so the text after @ must not be empty or
                // reading index 1 throws.
                prefixConstant = controlIdOrConstant.split("@");
                if (prefixConstant[0].equalsIgnoreCase("CONSTANT")) {
                    replaceValue = prefixConstant[1];
                } else if (prefixConstant[0].equalsIgnoreCase("APPCONSTANT")) {
                    if (prefixConstant[1].equalsIgnoreCase("IUVLOGIN")) {
                        replaceValue = MainActivity.sessionHelper.getServerUserId();
                    } else if (prefixConstant[1].equalsIgnoreCase("USER")) {
                        replaceValue = MainActivity.sessionHelper.getUserId(MainActivity.projectId);
                    } else if (prefixConstant[1].equalsIgnoreCase("ROLE")) {
                        replaceValue = MainActivity.sessionHelper.getRole(MainActivity.projectId);
                    }
                } else if (prefixConstant[0].equalsIgnoreCase("PAGECONSTANT")) {
                    replaceValue = prefixConstant[1];
                }
            } else {
                replaceValue = escapeSqlLiteral(getControlValueOrConstant(controlIdOrConstant, controls));
            }
            // values are inserted literally, so '$' and '\' must not be read as group references
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replaceValue));
        }
        // Copies the text after the last token, so a query without tokens comes back unchanged.
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Doubles each single quote, the SQL rule for a quote inside a quoted literal; null is
     * returned as null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Parses the token as an int, so a non-numeric token throws NumberFormatException.
     * OtpTextControl and LabelControl are matched by class before DROPDOWNLIST and GRID are
     * matched by type string and cast; any other control yields an empty string.
     */
    public final String getControlValueOrConstant(String controlIdOrConstant, SparseArray<ControlBean> controlSet) {
        String value = "";
        ControlBean control = controlSet.get(Integer.parseInt(controlIdOrConstant));

        if (control instanceof OtpTextControl) {
            value = ((OtpTextControl) control).getControlValue();
        } else if (control instanceof LabelControl) {
            value = ((LabelControl) control).getControlValue();
        } else if (control.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
            value = ((DropDownBean) control).getControlValue();
        } else if (control.getControlType().equalsIgnoreCase("GRID")) {
            value = ((GridControl) control).getControlValue();
        } else if (control instanceof RadioGroupControl) {
            value = ((RadioGroupControl) control).getControlValue();
        } else if (control instanceof CheckBoxControl) {
            value = ((CheckBoxControl) control).getControlValue();
        }
        return value;
    }

    /**
     * The column must exist, since a missing name gives index -1 and getString then fails.
     */
    public final String getColumnString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    /**
     * Creates or extends tablePostPocessQuery on its own, without needing tables to be set.
     */
    public void createPostProcessTable() {
        OfflineDbHelper dbHelper = this.dbHelper;
        dbHelper.createPostProcessTableSchema(dbHelper.getWritableDatabase());
    }

    /**
     * Opens the OfflineFormsDB database at schema version 1.
     */
    public class OfflineDbHelper extends SQLiteOpenHelper {

        public OfflineDbHelper(Context context) {
            super(context, "OfflineFormsDB", null, 1);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (tables != null && tables.size() > 0) {
                createPostProcessTableSchema(db);
                createQueryTable(db);
                for (TableBean table : tables) {

                    // Skips any table whose DDL text contains the literal anyType{}.
                    if (!table.getTableQuery().contains("anyType{}")) {
                        createOrAlterTable(db, table);
                    }
                }
            }
        }

        /**
         * Drops tableQuery, UploadTable and each listed table, with onCreate running inside the
         * loop, once per table. tablePostPocessQuery is not dropped, so onCreate reconciles it
         * through createOrAlterTable.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "tableQuery");
            db.execSQL("DROP TABLE IF EXISTS " + "UploadTable");
            for (TableBean table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
                onCreate(db);
            }
        }

        /**
         * Describes the four TEXT columns of tablePostPocessQuery as an in-memory TableBean and
         * hands it to createOrAlterTable.
         */
        public final void createPostProcessTableSchema(SQLiteDatabase db) {
            TableBean table = new TableBean();
            table.setTableName("tablePostPocessQuery");
            List<TableBean.ColumnBean> columns = new ArrayList<>();
            columns.add(table.new ColumnBean("columnFormId", "TEXT"));
            columns.add(table.new ColumnBean("columnControlId", "TEXT"));
            columns.add(table.new ColumnBean("columnQuery_id", "TEXT"));
            columns.add(table.new ColumnBean("query", "TEXT"));
            table.setColumns(columns);
            createOrAlterTable(db, table);
        }

        /**
         * Same approach for the three TEXT columns of tableQuery, which buildQueryValues and
         * fetchQueryResults rely on.
         */
        public final void createQueryTable(SQLiteDatabase db) {
            TableBean table = new TableBean();
            table.setTableName("tableQuery");
            List<TableBean.ColumnBean> columns = new ArrayList<>();
            columns.add(table.new ColumnBean("columnFormId", "TEXT"));
            columns.add(table.new ColumnBean("columnQuery_id", "TEXT"));
            columns.add(table.new ColumnBean("query", "TEXT"));
            table.setColumns(columns);
            createOrAlterTable(db, table);
        }

        /**
         * Probes the table with a WHERE 0 select, which returns no rows but exposes the column
         * names, and which throws if the table is absent. An absent table gets the bean's DDL; an
         * existing table with fewer columns than the bean lists gets the missing ones added;
         * otherwise the DDL runs again. Example: table t with a and b and a bean listing a, b, c
         * runs ALTER TABLE t ADD COLUMN c TEXT collate nocase.
         */
        public final void createOrAlterTable(SQLiteDatabase db, TableBean table) {
            String tableName = table.getTableName();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE 0", null);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (cursor != null) {

                List<TableBean.ColumnBean> columns = table.getColumns();

                if (cursor.getColumnCount() >= 0 && cursor.getColumnCount() < columns.size()) {
                    addMissingColumns(db, cursor, columns, tableName);
                    cursor.close();
                } else {
                    db.execSQL(table.getTableQuery());
                }

            } else {
                db.execSQL(table.getTableQuery());
            }
        }

        /**
         * Compares names with List.contains, which is exact and case-sensitive; each added column
         * uses the bean's data type and case-insensitive collation, one ALTER TABLE statement per
         * column because SQLite adds a single column per statement.
         */
        public final void addMissingColumns(SQLiteDatabase db, Cursor cursor, List<TableBean.ColumnBean> columns, String tableName) {
            String ddl = "ALTER TABLE ".concat(tableName)
                    .concat(" ADD COLUMN ");
            List<String> columnNameList = Arrays.asList(cursor.getColumnNames());

            for (TableBean.ColumnBean column : columns) {
                if (!columnNameList.contains(column.getColumnName())) {
                    StringBuilder addColumnSql = new StringBuilder()
                            .append(ddl)
                            .append(column.getColumnName())
                            .append(" ")
                            .append(column.getDataType())
                            .append(" collate nocase");
                    db.execSQL(
                            addColumnSql.toString()
                    );
                }
            }
        }
    }
}
