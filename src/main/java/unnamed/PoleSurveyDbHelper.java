/*
 * Stores each login's pole survey records in one SQLite table and answers questions about them:
 * the newest pending pole, the parent of a transaction, row counts, and the next pole or entry
 * identifier. Most lookups first map the numeric form ID to parent keys read from
 * AppPreferenceStore, where forms 19 and 20 match the keys of both 17 and 18. They then filter
 * rows by login, form and TOPLBL_PARENT. The shared db field is opened by ensureDb. nextEntryId,
 * getPoleIds and nextPoleId close it with closeDb, lastPendingPoleId leaves it open, and
 * countPoles uses it without opening it. SQLite errors go to ErrorLogger and are mostly also shown
 * as a toast.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PoleSurveyDbHelper extends SQLiteOpenHelper {

    /**
     * Any change to this value makes onUpgrade or onDowngrade drop and rebuild the table, so all
     * stored rows are lost.
     */
    private static final int VERSION = 42;
    public Context context;
    /**
     * Shared connection: ensureDb opens it and closeDb closes it, so a method may find it closed
     * after another method has run.
     */
    public SQLiteDatabase db;
    /**
     * Supplies parent keys looked up by form ID followed by login ID, e.g. "17" + loginId.
     */
    public AppPreferenceStore formHelper;


    public PoleSurveyDbHelper(Context context) {
        super(context, "POLE_SURVEY_MANAGER.db",  null, VERSION);
        this.context = context;
        formHelper = new AppPreferenceStore(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    public final void createTable(SQLiteDatabase sqLiteDatabase) {

        try {
            // Both counts are stored as TEXT, which is why the queries CAST them to INTEGER before
            // comparing. CURRENT_POLE_ID and TRN_ID are UNIQUE, so a second row with a repeated
            // value is rejected.
            sqLiteDatabase.execSQL("CREATE TABLE POLE_SURVEY_TABLE(ID INTEGER  PRIMARY KEY AUTOINCREMENT,"
                    + "LOGIN_ID TEXT NOT NULL,"
                    + "FORM_ID TEXT NOT NULL,"
                    + "CONTROL_ID TEXT,"
                    + "PARENT_POLE_ID TEXT,"
                    + "CURRENT_POLE_ID TEXT NOT NULL UNIQUE,"
                    + "NUMBER_OF_OUTGOING TEXT NOT NULL,"
                    + "NUMBER_OF_SURVEY_DONE TEXT NOT NULL DEFAULT '0',"
                    + "TRN_ID TEXT NOT NULL UNIQUE,"
                    + "TIMESTAMP TEXT NOT NULL, "
                    + "TOPLBL_PARENT TEXT DEFAULT 'N')");


        } catch (SQLiteException ex) {
            // The error is reported and shown but not rethrown, so onCreate returns normally even
            // when the table was not created.
            ErrorLogger.report(ex);
            showToast(ex.getMessage());
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int prevVersion, int preVersion) {
        // The table is dropped before it is recreated, so every version change discards all survey
        // rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS POLE_SURVEY_TABLE");
        onCreate(sqLiteDatabase);
    }

    /**
     * Downgrades take the same drop-and-recreate path instead of SQLiteOpenHelper's default, which
     * throws on a lower version.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS POLE_SURVEY_TABLE");
        onCreate(db);
    }


    /**
     * Returns the CURRENT_POLE_ID of the newest row for this login and form whose done count is
     * below its outgoing count, or null when there is none.
     */
    public String lastPendingPoleId(String loginId, String formID) {

        Cursor result = null;
        String currentPole = null;
        String parent_entity = null;
        String parent_entityII = null;
        boolean isPole = false;

        // A non-numeric formID throws NumberFormatException here, outside the try block. Unlisted
        // form numbers leave both parent keys null.
        switch (Integer.parseInt(formID)) {
            case 17:
                parent_entity = formHelper.getSurveyInitiateId(formID + loginId);
                break;
            case 18:
                parent_entity = formHelper.getSurveyInitiateId(formID + loginId);
                break;
            case 19:
                // Forms 19 and 20 accept rows under either the form 17 or the form 18 parent key.
                // Form 21 uses only the form 17 key.
                isPole = true;
                parent_entity = formHelper.getSurveyInitiateId("17" + loginId);
                parent_entityII = formHelper.getSurveyInitiateId("18" + loginId);
                break;
            case 20:
                isPole = true;
                parent_entity = formHelper.getSurveyInitiateId("17" + loginId);
                parent_entityII = formHelper.getSurveyInitiateId("18" + loginId);
                break;
            case 21:
                parent_entity = formHelper.getSurveyInitiateId("17" + loginId);
                break;
            case  22:
                isPole = false;
                parent_entity = formHelper.getSurveyInitiateId(formID + loginId);
                break;
        }
        ensureDb();
        // Selection arguments must not be null, so a missing key becomes "", which then matches
        // only rows whose TOPLBL_PARENT is empty.
        if(parent_entity==null)parent_entity = "";
        if(parent_entityII==null)parent_entityII = "";


        try {
            if(!isPole){
                // The query orders by ID DESC with limit 1, which picks the newest match. The CAST
                // makes done "2" with outgoing "10" count as pending, because the integers compare
                // 2 < 10, while a text comparison would put "2" after "10".
                result = db.query("POLE_SURVEY_TABLE", new String[]{
                                "FORM_ID",
                                "CURRENT_POLE_ID",
                                "PARENT_POLE_ID"},
                        "LOGIN_ID=? AND FORM_ID=? AND TOPLBL_PARENT =? AND CAST(NUMBER_OF_SURVEY_DONE AS INTEGER)<CAST(NUMBER_OF_OUTGOING AS INTEGER)",
                        new String[]{loginId, formID, parent_entity}, null, null, "ID DESC "," 1 ");

            }else if(isPole){
                result = db.query("POLE_SURVEY_TABLE", new String[]{
                                "FORM_ID",
                                "CURRENT_POLE_ID",
                                "PARENT_POLE_ID"},
                        "LOGIN_ID=? AND FORM_ID=? AND CAST(NUMBER_OF_SURVEY_DONE AS INTEGER)<CAST(NUMBER_OF_OUTGOING AS INTEGER) AND TOPLBL_PARENT IN(?,?)",
                        new String[]{loginId, formID, parent_entity, parent_entityII}, null, null, "ID DESC "," 1 ");

            }
            if(result!=null) {
                result.moveToFirst();
                if (result.getCount() > 0) {
                      // Column 1 of the projection is CURRENT_POLE_ID.
                      currentPole = result.getString(1);
                }
            }

        } catch (SQLiteException ex) {
            ErrorLogger.report(ex);
            showToast(ex.getMessage());
        } finally {
            if(result!=null&&!result.isClosed()){
                result.close();
            }
        }
        return currentPole;
    }

    /**
     * Returns the parent pole of the row carrying TrnId, but only when isNext is set. It returns
     * null when nothing was found and closes db before returning.
     */
    public String[] getPoleIds(String loginId, String formID, boolean isNext, String TrnId) {
        ensureDb();

        boolean isPole=false;
        String parent_entity,parent_entityII;
        parent_entity = parent_entityII = null;
        String formIds = null;

        switch (Integer.parseInt(formID)) {
            case 17:
                formIds = String.valueOf(17);
                parent_entity = formHelper.getSurveyInitiateId(formIds + loginId);
                break;
            case 18:
                formIds = String.valueOf(18);
                parent_entity = formHelper.getSurveyInitiateId(formIds + loginId);
                break;
            case 19:
                isPole = true;
                // formIds is spliced into the IN list as text, so it must be a comma-separated
                // list of numbers. Forms 19 and 20 search forms 17 and 18 together.
                formIds = "17,18";
                parent_entity = formHelper.getSurveyInitiateId("17" + loginId);
                parent_entityII = formHelper.getSurveyInitiateId("18" + loginId);

                break;
            case 20:
                isPole = true;
                formIds = "17,18";
                parent_entity = formHelper.getSurveyInitiateId("17" + loginId);
                parent_entityII = formHelper.getSurveyInitiateId("18" + loginId);

                break;
            case 21:
                formIds = String.valueOf(17);
                parent_entity = formHelper.getSurveyInitiateId(formIds + loginId);
                break;
            case  22:
                formIds = String.valueOf(22);
                parent_entity = formHelper.getSurveyInitiateId(formIds + loginId);
                break;
            default:
                // Other forms use formID as given and have no parent key, so they match only an
                // empty TOPLBL_PARENT.
                formIds = formID;
                break;
        }
        ArrayList<String> poles = new  ArrayList<String>();
        String[] listpoles;
        poles.clear();
        Cursor result = null;
        try {
            if (isNext) {
                // TrnId is trimmed before binding, which means a null TrnId throws
                // NullPointerException when isNext is true. The first matching row in ID order
                // supplies its PARENT_POLE_ID, the only value this method ever collects.
                result = db.query("POLE_SURVEY_TABLE", new String[]{
                                "CURRENT_POLE_ID",
                                "PARENT_POLE_ID"},
                        "LOGIN_ID=? AND TRN_ID =? AND FORM_ID IN(" + formIds + ")",
                        new String[]{loginId, TrnId.trim()}, null, null, "ID ASC ", null);
                if (result != null) {
                    result.moveToFirst();
                    if (result.getCount() > 0) {
                        poles.add(result.getString(1));
                    }
                    // The cursor is closed here because result is reassigned below, and the
                    // finally block closes only the last cursor.
                    result.close();
                }
            }

            if(parent_entity==null)parent_entity = "";
            if(parent_entityII==null)parent_entityII = "";

            if (isPole) {
                // NUMBER_OF_OUTGOING > "0" compares text with text, while the done/outgoing check
                // compares integers.
                result = db.query("POLE_SURVEY_TABLE", new String[]{
                                "FORM_ID",
                                "CURRENT_POLE_ID",
                                "PARENT_POLE_ID",
                                "NUMBER_OF_OUTGOING",
                                "NUMBER_OF_SURVEY_DONE",
                                "TRN_ID"},
                        "LOGIN_ID=? AND NUMBER_OF_OUTGOING >? AND FORM_ID IN(" + formIds + ") AND CAST(NUMBER_OF_SURVEY_DONE AS INTEGER)<CAST(NUMBER_OF_OUTGOING AS INTEGER) AND TOPLBL_PARENT IN(?,?)",
                        new String[]{loginId, "0", parent_entity, parent_entityII}, null, null, "ID ASC ", null);
            }else{
                result = db.query("POLE_SURVEY_TABLE", new String[]{
                                "FORM_ID",
                                "CURRENT_POLE_ID",
                                "PARENT_POLE_ID",
                                "NUMBER_OF_OUTGOING",
                                "NUMBER_OF_SURVEY_DONE",
                                "TRN_ID"},
                        "LOGIN_ID=? AND NUMBER_OF_OUTGOING >? AND TOPLBL_PARENT =? AND FORM_ID =? AND CAST(NUMBER_OF_SURVEY_DONE AS INTEGER)<CAST(NUMBER_OF_OUTGOING AS INTEGER)",
                        new String[]{loginId, "0", parent_entity,formIds}, null, null, "ID ASC ", null);
            }
            if (result != null) {
                result.moveToFirst();
                if (result.getCount() > 0) {
                    // only walks the rows; nothing is collected here
                    while (result.moveToNext()) {
                    }
                }
            }

            listpoles = poles.toArray(new String[poles.size()]);
            // The finally block still runs after this return, closing the cursor and db.
            if (listpoles.length == 0) {
                return null;
            }

        } catch (SQLiteException ex) {
            ErrorLogger.report(ex);
            showToast(ex.getMessage());
        } finally {
            if (result!=null &&!result.isClosed()) {
                result.close();
            }
            closeDb();
        }
        // Control reaches here after an SQLiteException, and then an empty array is returned
        // rather than null. The HashSet removes duplicates without keeping their order.
        Set<String> uniquePoles = new HashSet<>(poles);
        String[] polesArray = uniquePoles.toArray(new String[uniquePoles.size()]);
        return polesArray;
    }

    /**
     * Builds the next entry suffix for a pole by counting the login's existing "-E" entries below
     * it. It returns null if the query fails.
     */
    public String nextEntryId(String loginId, String currentPoleId) {
        Cursor result = null;
        String entryId=null;
        int count = 0;
            try {
                ensureDb();
                // LIKE matches ids that start with currentPoleId followed by "-E", treating any %
                // or _ inside currentPoleId as wildcards. The <> condition keeps the pole itself
                // out of the count.
                result = db.rawQuery("SELECT COUNT (*) FROM POLE_SURVEY_TABLE WHERE LOGIN_ID=? AND  (CURRENT_POLE_ID LIKE? and CURRENT_POLE_ID <>?  )", new String[]{loginId,currentPoleId+"-E%",currentPoleId});
                result.moveToFirst();
                count = Integer.parseInt(result.getString(0));
                if(count>=0) {
                    // With rows "P1-E1" and "P1-E2" for pole "P1", the count is 2 and the result
                    // is "-E3".
                    entryId = "-E"+(Integer.parseInt(result.getString(0))+1);

                }

            } catch (SQLiteException ex) {
                ErrorLogger.report(ex);
                showToast(ex.getMessage());
            } finally {
                if (result!=null&&!result.isClosed()) {
                    result.close();
                }
                closeDb();
            }
        return entryId;
    }

    /**
     * Counts this login's rows for the form under its parent key or keys, returning 0 on an SQLite
     * error. db must already be open, since this method neither opens it nor checks it.
     */
    public int countPoles(String loginId, String formID) {
        int poles =0;
        String parent_entityI = null;
        String parent_entityII = null;
        Cursor result = null;
        int queryType = 0;


        switch (Integer.parseInt(formID)) {
            case 17:
                parent_entityI = formHelper.getSurveyInitiateId(formID + loginId);
                break;
            case 18:
                parent_entityI = formHelper.getSurveyInitiateId(formID + loginId);
                break;
                case 19:
                queryType = 1;
                parent_entityI = formHelper.getSurveyInitiateId("17" + loginId);
                parent_entityII = formHelper.getSurveyInitiateId("18" + loginId);
                break;
                case 20:
                queryType = 1;
                parent_entityI = formHelper.getSurveyInitiateId("17" + loginId);
                parent_entityII = formHelper.getSurveyInitiateId("18" + loginId);
                break;
                case 21:
                parent_entityI = formHelper.getSurveyInitiateId("17" + loginId);
                break;
                case 22:
                parent_entityI = formHelper.getSurveyInitiateId(formID + loginId);
                break;
        }

        if (parent_entityI == null) parent_entityI = "";
        if (parent_entityII == null) parent_entityII = "";

        try {
            // Unlisted form numbers fall into this branch with an empty parent key.
            if (queryType==0) {
                result = db.rawQuery("SELECT COUNT (*) FROM POLE_SURVEY_TABLE WHERE LOGIN_ID=? AND FORM_ID=? AND TOPLBL_PARENT =?", new String[]{loginId, formID, parent_entityI});
            } else if (queryType==1) {
                result = db.rawQuery("SELECT COUNT (*) FROM POLE_SURVEY_TABLE WHERE LOGIN_ID=? AND FORM_ID=? AND TOPLBL_PARENT IN(?,?)", new String[]{loginId, formID, parent_entityI, parent_entityII});
            }
            result.moveToFirst();
            poles = Integer.parseInt(result.getString(0));
        } catch (SQLiteException ex) {
            ErrorLogger.report(ex);
            showToast(ex.getMessage());
        } finally {
            if (result!=null&&!result.isClosed()) {
                result.close();
            }
        }
        return poles;
    }

    /**
     * Works out the identifier for the next pole or child of a form. Forms 19, 20 and 21 build it
     * from the current pole's parent plus a code and a counter; forms 17, 18 and 22 use
     * PoleCodeGenerator. It returns "INVALID-EX" on an SQLite error.
     */
    public String nextPoleId(String loginId, String formID,String currentPoleID) {
            String currentPole = "INVALID";
            Cursor result = null;
            String condition = null;
            String prefix_pole=currentPoleID;
            try {
                int count = 0;
                String parent_entity = null;

                switch (Integer.parseInt(formID)) {
                    case 17:
                        parent_entity = formHelper.getSurveyInitiateId(String.valueOf(17) + loginId);
                        break;
                    case 18:
                        parent_entity = formHelper.getSurveyInitiateId(String.valueOf(18) + loginId);
                        break;
                    case 19:
                        // For forms 19 to 21, currentPoleID serves as the parent, and condition
                        // holds the code inserted into the child id.
                        parent_entity = prefix_pole;
                        condition = "-D";
                        break;
                    case 20:
                        parent_entity = prefix_pole;
                        condition = "-C";
                        break;
                    case 21:
                        parent_entity = prefix_pole;
                        condition = "-S";
                        break;
                    case 22:
                        parent_entity = formHelper.getSurveyInitiateId("22" + loginId);
                        break;
                    default:
                        parent_entity = prefix_pole;
                        break;
                }
                ensureDb();
                if(condition==null){
                    result = db.rawQuery("SELECT COUNT (*) FROM POLE_SURVEY_TABLE WHERE LOGIN_ID =? AND FORM_ID =? AND TOPLBL_PARENT =?", new String[]{loginId,formID,parent_entity==null?"":parent_entity});
                }else{
                    // A row with this CURRENT_POLE_ID must exist. Otherwise getString throws
                    // CursorIndexOutOfBoundsException, which the SQLiteException handler does not
                    // catch.
                    result = db.rawQuery("SELECT TOPLBL_PARENT FROM POLE_SURVEY_TABLE WHERE CURRENT_POLE_ID =?", new String[]{parent_entity});
                    result.moveToFirst();
                    // The current row's TOPLBL_PARENT becomes the start of the returned id.
                    prefix_pole = result.getString(0);
                    result.close();
                    // The text before the first hyphen is the base pole, e.g. "P7-D2" gives "P7".
                    String pole = parent_entity.split("-")[0];
                    // Counts rows of this form under that base whose id contains the code
                    // anywhere, so "-D" matches both "P7-D1" and "P7-D2".
                    result = db.rawQuery("SELECT COUNT (*) FROM POLE_SURVEY_TABLE WHERE LOGIN_ID =? AND FORM_ID =? AND TOPLBL_PARENT =? AND CURRENT_POLE_ID LIKE?", new String[]{loginId,formID,pole,"%"+condition+"%"});
                }
                result.moveToFirst();
                count = Integer.parseInt(result.getString(0));
                // With no existing rows, form 19 yields prefix_pole + "-D" + suffixFor(0) + "1".
                // Forms 17 and 18 yield "".
                if(count==0){
                    switch (Integer.parseInt(formID)) {
                        case 17:
                            return "";
                        case 18:
                            return "";
                        case 19:
                            return ""+prefix_pole+"-D"+ PoleCodeGenerator.suffixFor(count)+"1";
                        case 20:
                            return ""+prefix_pole+"-C"+ PoleCodeGenerator.suffixFor(count)+"1";
                        case 21:
                            return ""+prefix_pole+"-S"+ PoleCodeGenerator.suffixFor(count)+"1";
                        case 22:
                            // Form 22 resets the generator's counter from the stored last survey
                            // counter before returning "".
                            PoleCodeGenerator.resetCounter(formHelper.getLastSurveyCounter());
                            return "";
                        default:
                            return "INVALID";
                    }
                }
                switch (Integer.parseInt(formID)) {
                    case 17:
                        currentPole = PoleCodeGenerator.codeFor(count);
                        break;
                    case 18:
                        currentPole = PoleCodeGenerator.codeFor(count);
                        break;
                    case 19:
                        // With count 2, the result is prefix_pole + "-D" + suffixFor(2) + "3".
                        return ""+prefix_pole+"-D"+PoleCodeGenerator.suffixFor(count)+(count+1);
                    case 20:
                        return ""+prefix_pole+"-C"+PoleCodeGenerator.suffixFor(count)+(count+1);
                    case 21:
                        return ""+prefix_pole+"-S"+PoleCodeGenerator.suffixFor(count)+(count+1);
                    case 22:
                        return new PoleCodeGenerator().generate(formHelper.getLastSurveyCounter(),context);
                }

                // Forms 17 and 18 append count to codeFor(count). Unlisted forms return "INVALID"
                // followed by the count, e.g. "INVALID4".
                currentPole = currentPole+count;
            } catch (SQLiteException ex) {
                ErrorLogger.report(ex);
                // This branch shows no toast, unlike the other methods. The early returns above
                // still pass through the finally block, which closes db.
                return "INVALID-EX";

            } finally {
                if (result!=null&&!result.isClosed()) {
                    result.close();
                }
                closeDb();
            }
            return currentPole;
    }


    /**
     * Reopens the connection both when it was never opened and after closeDb has closed it.
     */
    public final void ensureDb() {
        if (db == null) {
            db = getWritableDatabase();
        } else if (db != null && !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    /**
     * The reference is kept after closing, so ensureDb can detect the closed state through isOpen.
     */
    public final void closeDb() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public final void showToast(String msg) {
        // The toast is built and shown on the main looper, so callers on other threads can still
        // report errors.
        new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
    }
}
