package com.fentalix.backgroundservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.DataUploadTimer;
import unnamed.ErrorLogger;
import unnamed.FormUploadService;
import unnamed.PathUtils;

import java.util.concurrent.FutureTask;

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
        // DataUploadTimer is a CountDownTimer, whose ticks run on the looper of the thread that makes it: the main one.
        FutureTask<DataUploadTimer> make = new FutureTask<>(() -> DataUploadTimer.getInstance(context));
        new Handler(Looper.getMainLooper()).post(make);
        DataUploadTimer timer = make.get();
        DataUploadTimer.setSending(true);
        try {
            FormUploadService.syncUpload = syncUpload;
            DataUploadTimer.runUploads(timer);
        } finally {
            DataUploadTimer.setSending(false);
        }
    }
}
