/*
 * Shows one image full screen and lets the user save it to the project's downloads folder.
 * onCreate reads the image location, file name and caller tag from the intent. It draws a path
 * starting with "/" straight from disk and hands anything else to Glide. The download button is
 * shown only for the "ASD" caller, and it leads to downloadFile, which starts a DownloadImageTask
 * unless the target file already exists. The task streams the bytes to disk on a background
 * thread, moves the progress bar as it goes, and reports success or failure in a toast.
 */
package com.fentalix.datadesignstudio;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fentalix.ATTENDANCE.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URL;
import java.net.URLConnection;

import unnamed.ErrorLogger;
import unnamed.PathUtils;

public class FullScreenImageActivity extends Activity {
    public String downloadPath;
    public ImageButton downloadButton;

    /**
     * Runs with urls[0] as the source URL and urls[1] as the target file path; a null result means
     * success and "failed" means failure.
     */
    public class DownloadImageTask extends AsyncTask<String, String, String> {
        public ProgressBar progressBar;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The bar lives in the activity's layout, so it is looked up here on the UI thread
            // before any progress is published.
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... urls) {
            int count;
            try {
                URL url = new URL(urls[0]);
                String downloadingPath = urls[1];
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                String contentType = conexion.getContentType();
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                // The body is read through a second stream from url.openStream(), and
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(downloadingPath)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is taken against the server-reported length, e.g. 512 of
                        // 2048 bytes gives (512*100)/2048 = 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }

            } catch (Exception e) {
                // Any failure deletes the target so that no partial file remains, which would
                // otherwise make downloadFile report "File Already Exist" next time.
                ErrorLogger.log(e);
                new File(urls[1]).delete();
                return "failed";
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String unused) {
            progressBar.setVisibility(View.GONE);
            // The parameter holds the result of doInBackground, and any non-null value is treated
            // as a failure.
            if (unused != null) {
                Toast.makeText(FullScreenImageActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(FullScreenImageActivity.this, "File Downloaded Successfully", Toast.LENGTH_SHORT).show();
        }
    }

    public final void downloadFile(String absolutePath, String fileName, Context ctx) {
        // Checking for an existing file first means an earlier download is never overwritten.
        File file = new File(downloadPath + fileName);
        if (file.exists()) {
            Toast.makeText(ctx, "File Already Exist", Toast.LENGTH_LONG).show();
        } else {
            new DownloadImageTask().execute(absolutePath, downloadPath + fileName);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fullscreenimage);
        String imageUrl = getIntent().getStringExtra("urlImage");
        String fromWhere = getIntent().getStringExtra("fromWhere");
        String fileName = getIntent().getStringExtra("fileName");
        final ImageView fullImage = findViewById(R.id.fullImage);
        downloadButton = findViewById(R.id.downloadBtn);
        // The download button is made visible only when the caller passes "ASD", compared without
        // regard to case.
        if (fromWhere != null) {
            if (fromWhere.equalsIgnoreCase("ASD")) {
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
        // downloadPath has to be set here, before the click listener below can call downloadFile,
        // which concatenates it with the file name.
        downloadPath = PathUtils.getFolderPath(MainActivity.currentProject
                .getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.PATH_SUFFIX;
        // A value starting with "/" is treated as an absolute local path and decoded
        // synchronously, so Glide and its 30 second timeout are used only for other locations.
        if (imageUrl.startsWith("/")) {
            fullImage.setImageBitmap(BitmapFactory.decodeFile(new File(imageUrl).getAbsolutePath()));
        } else {
            ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                    .applyDefaultRequestOptions(new RequestOptions().timeout(30000))
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide carry on with its default handling, which
                        // shows the error drawable set below.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Returning false lets Glide set the loaded drawable into fullImage
                        // itself.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).placeholder(R.drawable.progress_animation))
                    .error(R.drawable.ic_error_fallback_icon)).into(fullImage);
        }
        // The lambda captures the intent values, so a download uses the same location that was
        // displayed.
        downloadButton.setOnClickListener(v -> downloadFile(imageUrl, fileName, FullScreenImageActivity.this));
    }
}
