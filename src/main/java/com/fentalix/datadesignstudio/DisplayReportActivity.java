package com.fentalix.datadesignstudio;

import android.os.Bundle;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import unnamed.BaseActivity;
import unnamed.ErrorLogger;

/** Shows a REPORT control's HTML report, handed over gzipped as "htmlData". */
public class DisplayReportActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setBuiltInZoomControls(true);
        setContentView(webView);
        setTitle("Report");
        webView.loadDataWithBaseURL(null, unzip(getIntent().getByteArrayExtra("htmlData")), "text/html", "UTF-8", null);
    }

    static String unzip(byte[] data) {
        if (data == null) return "";
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString();
        } catch (IOException e) {
            ErrorLogger.log(e);
            return "";
        }
    }
}
