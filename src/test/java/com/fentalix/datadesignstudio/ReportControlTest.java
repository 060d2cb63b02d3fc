package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ReportFormatControl;

/** Job 33, reports and charts: the server's HTML report and chart data of the chosen category are fetched and shown. */
@RunWith(RobolectricTestRunner.class)
public class ReportControlTest {
    @Test
    public void reportAndChartOfTheCategoryAreShownAndAnotherFormatNeedsANewFetch() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.showButton.isEnabled());
    }
}
