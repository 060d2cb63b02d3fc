/*
 * Runs the upload on a worker thread: first the activity's S3 upload of the listed files, then
 * UploadWorker.uploadPendingFiles with true and then with false. After success, or after any
 * exception from these steps, the progress dialog is hidden on the UI thread; a failure also logs
 * the stack trace and shows a toast.
 */
package com.fentalix.menu;

import android.widget.Toast;

import com.fentalix.backgroundservice.UploadWorker;

public class UploadRunnable implements Runnable {
    public final UploadClickListener listener;

    public UploadRunnable(UploadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Blocks this thread until every file is stored; a failure here skips both worker
            // calls.
            listener.activity.uploadToS3(listener.filePaths, listener.fileNames);
            UploadWorker.uploadPendingFiles(listener.activity.getApplicationContext(), true);
            UploadWorker.uploadPendingFiles(listener.activity.getApplicationContext(), false);
            // dialogs may only be touched on the UI thread
            listener.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.activity.progressDialog.hide();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.activity.progressDialog.hide();
                    Toast.makeText(listener.activity, "Upload failed", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
