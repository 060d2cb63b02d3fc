package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.TestServer;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.backgroundservice.BackgroundDataSenderService;
import com.fentalix.files.offline.ShowOfflineFileDetails;
import com.fentalix.menu.PendingFileList;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.work.WorkManager;

import unnamed.AppPreferenceStore;
import unnamed.DataUploadTimer;
import unnamed.DateSelectorControl;

/** Forms built from the saved controls, filled, fed, saved online and offline, and moved between. */
@RunWith(RobolectricTestRunner.class)
public class FormEngineTest {
    /** A user who accepts the permissions the app asks for logs in to the project and opens the form from the home menu. */
    static MainActivity open(String mobile, String login, String password, String caption) throws Exception {
        SurveyTypes home = home(mobile, login, password);
        if (caption != null) ProjectLoginTest.click(home, caption);
        else waitFor("the form", () -> shadowOf(home).peekNextStartedActivity() != null);
        return (MainActivity) follow(home);
    }

    static SurveyTypes home(String mobile, String login, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        return (SurveyTypes) ProjectLoginTest.next(ProjectLoginTest.projectLogin(mobile, login, password), "the home menu");
    }

    /** Lets the main thread run as time passes: queued messages, and the frames that release them. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Server work queued behind the login's offline sync can take longer than a screen change. */
    static void waitLong(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(what, 60000, done);
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    static String message(Dialog d) {
        TextView text = d == null ? null : d.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static String lastRecord() {
        List<String> records = TestServer.get().uploadedRecords();
        return records.get(records.size() - 1);
    }

    /** The activity the form opened for a result, and the result it hands back, as the host passes them on. */
    static Activity returnResult(Activity caller, Activity opened) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return caller;
    }

    @Test
    public void siteVisitIsValidatedFedByGetDataAndSavedOnline() throws Exception {
        MainActivity form = open("9000000801", "acct801", "Acct@8011", "Site Visit");
        type(form, 12, "0");
        form.findViewById(12).requestFocus();
        form.findViewById(11).requestFocus();
        waitLong("the formula's message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Quantity must be more than 0", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        type(form, 12, "5");
        type(form, 14, "01-Jan-2024");
        ((Spinner) form.findViewById(13)).setSelection(0);
        int before = TestServer.get().uploadedRecordCount();

        tap(form, 17);
        assertEquals("Please enter a Name to continue", ((EditText) form.findViewById(11)).getError().toString());
        assertEquals(before, TestServer.get().uploadedRecordCount());

        tap(form, 16);
        waitLong("the name GETDATA brings", () -> text(form, 11).equals("Ravi Kumar"));
        tap(form, 17);
        waitLong("the saved record", () -> TestServer.get().uploadedRecordCount() > before);
        String record = lastRecord();
        assertTrue(record, record.contains("Ravi Kumar") && record.contains("5") && record.contains("01-Jan-2024"));
        waitLong("the result", () -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("RESULT: 1"));

        File big = new File(form.getFilesDir(), "big.mp4"), small = new File(form.getFilesDir(), "small.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(31457281L); }
        try (RandomAccessFile f = new RandomAccessFile(small, "rw")) { f.setLength(31457280L); }
        assertFalse(form.isFileSizeAllowed(Uri.fromFile(big), form.container));
        assertTrue(form.isFileSizeAllowed(Uri.fromFile(small), form.container));
    }

    @Test
    public void aDocumentIsUploadedWithItsRecordAndAMissingOneIsRefused() throws Exception {
        MainActivity form = open("9000000809", "acct809", "Acct@8091", "Document Upload");
        type(form, 58801, "Site plan");
        tap(form, 58803);
        assertEquals("Document is Mandatory", ShadowToast.getTextOfLatestToast());
        File big = new File(form.getFilesDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(31457281L); }
        form.container.findViewWithTag("imageButton58804").performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("Files More than 30 MB not Supported", ShadowToast.getTextOfLatestToast());

        File plan = pickPlan(form);
        int before = TestServer.get().uploadedRecordCount();
        tap(form, 58803);
        waitLong("the record and its file", () -> TestServer.get().uploadedRecordCount() > before
                && TestServer.get().uploadedFiles().contains(plan.getName()));
        assertTrue(lastRecord().contains(plan.getName()) && !lastRecord().contains(big.getName()));
    }

    /** The system picker hands back a new PDF for the Document Upload form's file control. */
    static File pickPlan(MainActivity form) throws Exception {
        File plan = new File(form.getFilesDir(), "plan" + System.nanoTime() + ".pdf");
        java.nio.file.Files.write(plan.toPath(), "%PDF-1.4 site plan".getBytes());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        tap(form, 58802);
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(androidx.core.content.FileProvider.getUriForFile(form, "com.fentalix.ATTENDANCE.fileprovider", plan)));
        settle();
        return plan;
    }

    /** A project that keeps its files on the document server (STORAGE=Nuxeo) sends the file there and confirms it. */
    @Test
    public void aNuxeoProjectKeepsTheRecordsDocumentOnTheDocumentServer() throws Exception {
        MainActivity form = open("9000000814", "acct814", "Acct@8141", "Document Upload");
        assertEquals("Nuxeo", MainActivity.currentProject.getStorage());
        type(form, 58801, "Site plan");
        File plan = pickPlan(form);
        tap(form, 58803);
        waitLong("the confirmed document", () -> TestServer.get().uploadedFiles().contains(plan.getName()));
        assertTrue(lastRecord().contains(plan.getName()));
    }

    static double captionContrast(MainActivity form, int id) {
        android.view.View row = form.container.findViewWithTag("layout" + id), vertical = row.findViewById(com.fentalix.ATTENDANCE.R.id.textView1_vertical);
        TextView caption = vertical.getVisibility() == android.view.View.VISIBLE ? (TextView) vertical : row.findViewById(com.fentalix.ATTENDANCE.R.id.textView1_horizontal);
        android.graphics.drawable.Drawable back = caption.getBackground() != null ? caption.getBackground() : row.getBackground();
        return androidx.core.graphics.ColorUtils.calculateContrast(caption.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) back).getColor());
    }

    @Test
    public void everyControlTypeIsBuiltItsEventsRunAndAMockLocationKeepsThemOff() throws Exception {
        MainActivity form = open("9000000806", "acct806", "Acct@8061", "All Controls");
        for (int id = 58011; id <= 58037; id++)
            assertNotNull("control " + id + " not built", form.controlsById.get(id));
        // the dropdown's caption (button text colour) and the horizontal dropdown's (label colour) read on what is behind them
        assertTrue(captionContrast(form, 58015) >= 4.5 && captionContrast(form, 58016) >= 3);
        type(form, 58011, "abc");
        tap(form, 58032);
        assertEquals(android.view.View.GONE, form.container.findViewWithTag("layout58011").getVisibility());
        int before = TestServer.get().uploadedRecordCount();
        tap(form, 58035);
        waitLong("the record of every control", () -> TestServer.get().uploadedRecordCount() > before);
        String record = lastRecord();
        assertTrue(record, record.contains("abc") && record.contains("Ready") && record.contains("3.0"));
        // month and year till date: an inclusive range ends on the picked day, an exclusive one on the next, February's too
        DateSelectorControl period = (DateSelectorControl) form.controlsById.get(58020);
        period.setControlDefaultValues("Y");
        assertEquals("31-Dec-2025", pickPeriod(period, "Month till date", 2025, 11, 31));
        assertEquals("10-Feb-2024", pickPeriod(period, "Month till date", 2024, 1, 10));
        period.setControlDefaultValues("N");
        assertEquals("01-Mar-2026", pickPeriod(period, "Year till date", 2026, 1, 28));

        Application app = RuntimeEnvironment.getApplication();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUpdateService service = Robolectric.setupService(LocationUpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdateService.class), service.onBind(null));
        SurveyTypes home = (SurveyTypes) ProjectLoginTest.next(ProjectLoginTest.projectLogin("9000000807", "acct807", "Acct@8071"), "the home menu");
        ProjectLoginTest.click(home, "Site Check");
        MainActivity gpsForm = (MainActivity) follow(home);
        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setLatitude(28.61);
        mock.setLongitude(77.21);
        mock.setMock(true);
        shadowOf(gps).simulateLocation(mock);
        waitLong("the mock location refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Mock gps location provider detected"));
        assertNull(shadowOf((android.view.View) gpsForm.findViewById(58702)).getOnClickListener());
    }

    /** The period chosen in the date selector's list, then the date picked in its dialog; gives the stored end date. */
    static String pickPeriod(DateSelectorControl period, String choice, int year, int month, int day) {
        Spinner periods = period.container.findViewById(period.getControlId());
        for (int i = 0; i < periods.getCount(); i++) if (choice.equals(periods.getItemAtPosition(i))) periods.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        period.container.findViewById(com.fentalix.ATTENDANCE.R.id.to_date_value).performClick();
        shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, year, month, day);
        return period.getToDate();
    }

    @Test
    public void itemsOfTheChosenCategoryComeFromTheOfflineTables() throws Exception {
        MainActivity form = open("9000000808", "acct808", "Acct@8081", "Item Lookup");
        Spinner category = form.findViewById(31);
        category.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        category.setSelection(1);
        waitLong("the items of category B", () -> spinnerHas(form.findViewById(32), "Steel"));
        assertFalse(spinnerHas(form.findViewById(32), "Cement"));
    }

    static boolean spinnerHas(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) return true;
        return false;
    }

    @Test
    public void offlineFormIsKeptThenViewedEditedDeletedAndUploadedLater() throws Exception {
        MainActivity form = open("9000000802", "acct802", "Acct@8021", "Guest Book");
        type(form, 58501, "Asha");
        tap(form, 58502);
        File outbox = new File(form.getFilesDir(), MainActivity.currentProject.getApplicationName() + "/outbox");
        waitLong("the offline save", () -> outbox.listFiles() != null && outbox.listFiles().length == 1);
        assertFalse(new String(java.nio.file.Files.readAllBytes(outbox.listFiles()[0].toPath())).contains("Asha"));

        shadowOf(form).clickMenuItem(com.fentalix.ATTENDANCE.R.id.offline_data);
        PendingFileList pending = (PendingFileList) follow(form);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = pending.findViewById(com.fentalix.ATTENDANCE.R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        settle();
        shadowOf(list).performItemClick(0);
        ShowOfflineFileDetails details = (ShowOfflineFileDetails) follow(pending);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(details, "Asha"));

        PendingFileList editing = pendingAction(form, com.fentalix.ATTENDANCE.R.id.action_menu_edit);
        waitLong("the saved file opened for editing", () -> shadowOf(editing).peekNextStartedActivity() != null);
        MainActivity edit = (MainActivity) follow(editing);
        assertEquals("Asha", text(edit, 58501));
        pendingAction(form, com.fentalix.ATTENDANCE.R.id.action_menu_delete);
        assertEquals("File deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, outbox.listFiles().length);
        type(edit, 58501, "Asha Rao");
        tap(edit, 58502);
        waitLong("the edited record kept", () -> outbox.listFiles().length == 1);

        assertFalse(WorkManager.getInstance(form).getWorkInfosForUniqueWork("SYNC_DATA_WORK_NAME").get().isEmpty());
        int before = TestServer.get().uploadedRecordCount();
        startSender();
        waitLong("the upload", () -> outbox.listFiles().length == 0);
        assertEquals(before + 1, TestServer.get().uploadedRecordCount());
        assertTrue(lastRecord().contains("Asha Rao"));
    }

    @Test
    public void aRowTappedAfterADeleteShowsItsOwnFile() throws Exception {
        MainActivity form = open("9000000815", "acct815", "Acct@8151", "Guest Book");
        File outbox = new File(form.getFilesDir(), MainActivity.currentProject.getApplicationName() + "/outbox");
        for (String guest : new String[]{"Asha", "Bina"}) {
            type(form, 58501, guest);
            tap(form, 58502);
            waitLong("the offline save of " + guest, () -> outbox.listFiles() != null && outbox.listFiles().length == (guest.equals("Asha") ? 1 : 2));
        }
        PendingFileList pending = pendingAction(form, com.fentalix.ATTENDANCE.R.id.action_menu_delete);
        shadowOf((ListView) pending.findViewById(com.fentalix.ATTENDANCE.R.id.listView1)).performItemClick(0);
        ShowOfflineFileDetails details = (ShowOfflineFileDetails) follow(pending);
        assertTrue(new File(ShowOfflineFileDetails.offlineFileLists.get(details.getIntent().getIntExtra("position", -1))).exists());
    }

    /** The data sender service a form started, run as the host would. */
    static void startSender() {
        Intent sender;
        do sender = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!sender.getComponent().getClassName().equals(BackgroundDataSenderService.class.getName()));
        Robolectric.buildService(BackgroundDataSenderService.class, sender).create().startCommand(0, 1);
    }

    @Test
    public void pendingFilesAreSentToStorageAndTheServerFromTheHomeMenu() throws Exception {
        DataUploadTimer.instance = null; // a new process, in which Upload all is the first to need the upload timer
        DataUploadTimer.timerTicked = false;
        SurveyTypes home = home("9000000813", "acct813", "Acct@8131");
        ProjectLoginTest.click(home, "Guest Book");
        MainActivity form = (MainActivity) follow(home);
        type(form, 58501, "Meena");
        tap(form, 58502);
        File outbox = new File(form.getFilesDir(), MainActivity.currentProject.getApplicationName() + "/outbox");
        waitLong("the offline save", () -> outbox.listFiles() != null && outbox.listFiles().length == 1);
        String file = outbox.listFiles()[0].getName().replaceFirst("\\.[^.]*$", "");
        int before = TestServer.get().uploadedRecordCount();
        shadowOf(home).clickMenuItem(com.fentalix.ATTENDANCE.R.id.action_pending_files);
        PendingFileList pending = (PendingFileList) follow(home);
        settle();
        tap(pending, com.fentalix.ATTENDANCE.R.id.uploads3);
        waitLong("the upload", () -> outbox.listFiles().length == 0);
        assertTrue(file, TestServer.get().storedObjects().stream().anyMatch(key -> key.startsWith("/facerekognitionsamplenew/241_17/" + file)));
        assertEquals(before + 1, TestServer.get().uploadedRecordCount());
        assertTrue(lastRecord().contains("Meena"));

        type(form, 58501, "Meena Das");
        tap(form, 58502);
        waitLong("the next offline save", () -> outbox.listFiles().length == 1);
        startSender();
        waitLong("the sender's upload", () -> outbox.listFiles().length == 0);
        assertTrue(lastRecord().contains("Meena Das"));

        // the list still names the file that is sent now, so its storage upload fails and says so
        tap(pending, com.fentalix.ATTENDANCE.R.id.uploads3);
        waitLong("the failed upload", () -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The saved-files list opened from the form's menu, its first file checked and the action chosen. */
    static PendingFileList pendingAction(MainActivity form, int action) throws Exception {
        shadowOf(form).clickMenuItem(com.fentalix.ATTENDANCE.R.id.offline_data);
        PendingFileList pending = (PendingFileList) follow(form);
        settle();
        ListView rows = pending.findViewById(com.fentalix.ATTENDANCE.R.id.listView1);
        rows.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(rows, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(action, 0);
        settle();
        return pending;
    }

    @Test
    public void onlineOnlyFormIsNotSavedWithoutNetwork() throws Exception {
        MainActivity form = open("9000000803", "acct803", "Acct@8031", "Meter Reading");
        type(form, 58601, "4711");
        networkOff();
        tap(form, 58602);
        assertEquals("Do you want to save this data.", message(ShadowAlertDialog.getLatestAlertDialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        String review = message(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(review, review.contains("Reading :-  4711"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Data cannot be save offline.Please open internet connection.", ShadowToast.getTextOfLatestToast());
        File outbox = new File(form.getFilesDir(), MainActivity.currentProject.getApplicationName() + "/outbox");
        assertTrue(!outbox.exists() || outbox.listFiles().length == 0);
    }

    @Test
    public void valuesGoToTheNextPageAndBackAndADialogHandsItsChoiceBack() throws Exception {
        MainActivity start = open("9000000804", "acct804", "Acct@8041", "City Start");
        type(start, 58201, "Pune");
        tap(start, 58202);
        MainActivity next = (MainActivity) follow(start);
        assertEquals(5803, next.currentForm.getFormId());
        assertEquals("Pune", text(next, 58301));
        next.onBackPressed();
        MainActivity back = (MainActivity) follow(next);
        assertEquals(5802, back.currentForm.getFormId());

        tap(back, 58203);
        MainActivity pick = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(back).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals(5804, pick.currentForm.getFormId());
        type(pick, 58401, "Nagpur");
        tap(pick, 58402);
        assertTrue(pick.isFinishing());
        returnResult(back, pick);
        assertEquals("Nagpur", text(back, 58201));
    }

    @Test
    public void kycFormOpensByItselfAndIsMarkedFilledOnceSubmitted() throws Exception {
        MainActivity kyc = open("9000000805", "acct805", "Acct@8051", null);
        assertEquals("KYC", kyc.currentForm.getFormName());
        type(kyc, 58991, "1234 5678 9012");
        int before = TestServer.get().uploadedRecordCount();
        tap(kyc, 58992);
        waitLong("the KYC record", () -> TestServer.get().uploadedRecordCount() > before);
        waitLong("the result", () -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("RESULT: 1"));
        AppPreferenceStore store = new AppPreferenceStore(kyc);
        assertEquals("Filled", store.getFormKyc("241"));
        assertEquals("-1", store.getProjectVersion("241"));
        press(AlertDialog.BUTTON_NEGATIVE);
        SurveyTypes home = (SurveyTypes) ProjectLoginTest.next((LoginActivity) follow(kyc), "the home menu, KYC done");
        assertTrue(shows(home, "Site Visit"));
    }
}
