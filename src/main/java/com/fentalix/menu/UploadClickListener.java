/*
 * Handles the upload button. With no network it shows a toast and stops; otherwise it shows a
 * progress dialog that cannot be cancelled and starts a new thread running UploadRunnable. That
 * runnable reads the path map and name list through this listener's fields, and these are the same
 * objects the activity edits on delete.
 */
package com.fentalix.menu;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import unnamed.NetworkUtil;

public class UploadClickListener implements View.OnClickListener {

    public final PendingFileList activity;
    public final Map filePaths;
    public final ArrayList fileNames;

    public UploadClickListener(PendingFileList activity, Map filePaths, ArrayList fileNames) {
        this.activity = activity;
        this.filePaths = filePaths;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isConnected(activity)) {
            Toast.makeText(v.getContext(), "Please Check Your Network. Network Connection Not Available ",
                    Toast.LENGTH_SHORT).show();
           return;
        }
        // The dialog is stored on the activity so the worker thread can later hide it through
        // runOnUiThread.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle("Uploading data on S3...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();

        new Thread(new UploadRunnable(this)).start();
    }
}
