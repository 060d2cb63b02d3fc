/*
 * Plays a video given by the launching intent inside a WebView, switches the window to fullscreen
 * when the chrome client reports it, and can save the video to local storage. onCreate reads the
 * extras videoData, directory, isDownloadEnable and fileName, then wires in VideoChromeClient, a
 * client that keeps navigation inside the view, and a download listener. A remote source is
 * wrapped in an HTML5 video tag and loaded as data, while a path starting with "/" is loaded as a
 * file URL. Downloads run in DownloadTask, which calls downloadVideo and then saveUrlToFile on a
 * background thread, and reports the outcome by checking whether the target file exists. A back
 * press first leaves fullscreen, then goes back in WebView history, and only then destroys the
 * WebView and finishes.
 */
package com.fentalix.webVideoPlayer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import unnamed.BaseActivity;

public class WebVideoActivity extends BaseActivity {

    /**
     * These fields are set once in onCreate and read later by the download listener and
     * DownloadTask, so they must be filled before any download starts.
     */
    public VideoEnabledWebView webView;
    public VideoChromeClient chromeClient;
    public String videoData;
    public String fileName;
    public String directory;
    public String downloadEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_video_view);


        webView = (VideoEnabledWebView) findViewById(R.id.webView);

        // A missing extra gives null, and videoData and downloadEnabled are dereferenced below
        // without a check, so the launching intent has to supply both.
        videoData = getIntent().getStringExtra("videoData");
        directory = getIntent().getStringExtra("directory");
        downloadEnabled = getIntent().getStringExtra("isDownloadEnable");
        fileName = getIntent().getStringExtra("fileName");

        //Initialize the VideoChromeClient and set it in the WebView
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        getSupportActionBar().hide();
        // The view is inflated with no parent because it is only handed to the chrome client,
        // which decides where to show it.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            //Subscribe to standard WebChromeClient events, for example:
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        };

        chromeClient.setFullscreenListener(new VideoChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // Flags are set with OR on entry and cleared with an inverted mask on exit, so
                // other window flags stay as they were; LOW_PROFILE dims the system bars rather
                // than hiding them.
                if (isFullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(chromeClient);

        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new SameViewWebClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // This joins directory and fileName by plain concatenation, while DownloadTask
                // uses File(dir, name), so both name the same file only when directory ends with a
                // path separator.
                File file = new File(directory + fileName);
                if (file.exists()) {
                    Toast.makeText(WebVideoActivity.this, "File Already Exist", Toast.LENGTH_LONG).show();
                } else {
                    DownloadTask task = new DownloadTask();
                    task.execute(fileName);
                }
            }
        });

        // The controlslist token is "download" only when the extra equals "ASD" in any letter
        // case, and "nodownload" otherwise; videoData is HTML-escaped so quotes in it cannot end
        // the src attribute early.
        String videoHtml = "<video" + "  width=\"100%\"" + "  height=\"100%\"" + " controls disablepictureinpicture controlslist=\""+(downloadEnabled.equalsIgnoreCase("ASD")?"download":"nodownload")+"\">\n" +
                "  <source src=\"" + TextUtils.htmlEncode(videoData) + "\" type=\"video/mp4\">\n"
                + "</video>";
        if (!videoData.startsWith("/")) {
            webView.loadData(videoHtml, "text/html", null);
        } else {
            String uri = "file://" + new File(videoData).getAbsolutePath();
            webView.loadUrl(uri);
        }


    }


    public class SameViewWebClient extends WebViewClient {
        //Make all clicks to be handled inside the WebView, so the behavior will remain the same as without webViewClient
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the URL here and returning true keeps every link in this WebView instead of
            // passing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }

    //Handle back button to return to the web video player history before closing the activity
    //Important to see how handle the fullscreen exit
    @Override
    public void onBackPressed() {
        // A true result means this press was used to leave fullscreen, so no navigation or
        // teardown happens.
        if (!chromeClient.exitFullscreen()) {
            boolean backWebView = false;
            //Navigate back only if webView is visible and can go back
            if (webView.canGoBack()) {
                webView.goBack();
                backWebView = true;
            }

            if (!backWebView) {
                // After the default handling the WebView is stopped, emptied, destroyed and
                // nulled, so nothing may touch webView after this branch.
                super.onBackPressed();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
                finish(); //Only in simple Activity cases, not for example with other app Activities in the stack!
            }
        }
    }

    public class DownloadTask extends AsyncTask<String, Integer, String> {

        public ProgressDialog progressDialog;
        public String targetName;
        public File outputDirectory;


        @Override
        public String doInBackground(String... fileNames) {
            // Only the first argument is used; the URL and folder come from the activity's
            // videoData and directory fields.
            targetName = fileNames[0];
            outputDirectory = new File(directory);
            downloadVideo(WebVideoActivity.this, videoData, outputDirectory, targetName);
            // Success is judged by whether the file exists, because saveUrlToFile returns nothing
            // and only prints its errors; on any failure it deletes the target, which yields
            // "Failed".
            return new File(outputDirectory, targetName).exists() ? "Success" : "Failed";

        }

        @Override
        public void onPreExecute() {
            // The dialog starts indeterminate and is then switched to a horizontal bar from 0 to
            // 100 and made non-cancelable so it stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(WebVideoActivity.this, null, "Processing ...", true);

            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Toast.makeText(WebVideoActivity.this, "Success".equals(result) ? "File Downloaded Successfully" : "File Download Failed", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Shows the first published value, which is expected to fall within 0 to 100 given
            // setMax(100).
            progressDialog.setProgress((int) (progress[0]));
        }

    }

    public final void saveUrlToFile(final String url, final File dir,
                                    final String name) {
        // The finally block deletes target whenever saved is not true, so a failed or interrupted
        // copy leaves no partial file behind.
        final File target = new File(dir, name);
        DataInputStream stream = null;
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            final URL fileUrl = new URL(url);
            final URLConnection connection = fileUrl.openConnection();
            int contentLength = connection.getContentLength();
            stream = new DataInputStream(connection.getInputStream());

            final byte[] buffer = new byte[8192];

            fos = new FileOutputStream(target);
            final DataOutputStream dataOut = new DataOutputStream(fos);
            int count;
            // Copies in 8 KB chunks until read returns -1 at end of stream; a read may fill less
            // than the buffer, so only count bytes are written each time.
            while ((count = stream.read(buffer)) != -1) {
                dataOut.write(buffer, 0, count);
            }
            dataOut.flush();
            // saved is set before returning so the finally block keeps the file; the return still
            // runs finally, which closes both streams.
            saved = true;
            return;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                    // A failure when closing the output clears saved, so the file is deleted even
                    // after every byte was written, since its contents may be incomplete.
                    saved = false;
                }
            }
            if (!saved) {
                target.delete();
            }
        }
    }

    public static void downloadVideo(final WebVideoActivity parent, final String url, final File dirToSaveTo,
                                     final String destinationFileName) {
        // Forwards to the instance method on the given activity; the copy blocks on network and
        // disk, which is why DownloadTask calls it from doInBackground and not on the UI thread.
        parent.saveUrlToFile(url, dirToSaveTo, destinationFileName);
    }

}
