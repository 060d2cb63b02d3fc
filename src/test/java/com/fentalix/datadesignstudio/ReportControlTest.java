package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import unnamed.ReportFormatControl;

/** Reports and charts: the server's HTML or PDF report and chart data of the chosen category are fetched and shown. */
@RunWith(RobolectricTestRunner.class)
public class ReportControlTest {
    @Test
    public void reportAndChartOfTheCategoryAreShownAndAnotherFormatNeedsANewFetch() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        MainActivity form = PrintReceiptTest.openForm("Reports");
        ReportFormatControl report = (ReportFormatControl) form.controlsById.get(62);
        assertFalse(report.showButton.isEnabled());
        tap(form, 63);
        waitFor("the report", () -> report.showButton.isEnabled());
        waitFor("the chart", () -> shadowOf((WebView) form.findViewById(64)).getLastLoadDataWithBaseURL() != null);
        String chart = shadowOf((WebView) form.findViewById(64)).getLastLoadDataWithBaseURL().data;
        assertTrue(chart, chart.contains("[['MONTH','VISITS'],['Jan','5'],['Feb','7']]"));
        report.showButton.performClick();
        DisplayReportActivity shown = (DisplayReportActivity) follow(form);
        String html = shadowOf(shown.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Visit report: category A") && html.contains("Visits: 12"));

        ((Spinner) form.findViewById(62)).setSelection(1);
        idle(); // a frame: the spinner reports the choice on layout
        assertFalse(report.showButton.isEnabled());
        tap(form, 63);
        waitFor("the PDF report", () -> report.showButton.isEnabled());
        assertEquals("%PDF-1.4\n% Visit report A\n", new String(Files.readAllBytes(media.file.toPath()), "US-ASCII"));
        NotificationManager notices = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("view VISIT_REPORT_Report", shadowOf(shadowOf(notices).getNotification(1784)).getContentText());
        report.showButton.performClick();
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf " + report.reportUri, view.getAction() + " " + view.getType() + " " + view.getData());
    }

    /** The device's MediaStore as far as the app uses it: one download, its name and bytes. */
    public static class Media extends ContentProvider {
        String name;
        File file;
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            name = v.getAsString(MediaStore.Downloads.DISPLAY_NAME);
            file = new File(getContext().getCacheDir(), name);
            return ContentUris.withAppendedId(uri, 1);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Downloads.DISPLAY_NAME});
            c.addRow(new Object[]{name});
            return c;
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }
}
