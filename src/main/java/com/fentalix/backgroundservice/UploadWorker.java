package com.fentalix.backgroundservice;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.DataUploadTimer;
import unnamed.ErrorLogger;
import unnamed.FormUploadService;
import unnamed.PathUtils;

/** Sends the saved (outbox) surveys and their pending attachments once the network is back; retried by WorkManager on failure. */
public class UploadWorker extends Worker {
    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            uploadPendingFiles(getApplicationContext(), true);
            return Result.success();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return Result.retry();
        }
    }

    /** One pass over every application's outbox and uploads folders; attachments go up on this thread when syncUpload is true. */
    public static void uploadPendingFiles(Context context, boolean syncUpload) throws Exception {
        if (DataUploadTimer.sending) return;
        if (PathUtils.rootPath.isEmpty()) PathUtils.rootPath = context.getFilesDir().getAbsolutePath();
        // DataUploadTimer is a CountDownTimer, which needs a looper on the thread that makes it.
        if (DataUploadTimer.instance == null && Looper.myLooper() == null) Looper.prepare();
        DataUploadTimer timer = DataUploadTimer.getInstance(context);
        DataUploadTimer.setSending(true);
        try {
            FormUploadService.syncUpload = syncUpload;
            DataUploadTimer.runUploads(timer);
        } finally {
            DataUploadTimer.setSending(false);
        }
    }
}
