/*
 * Runs a repeating countdown whose ticks start an UploadThread, which calls uploadFiles, when the
 * network is up and no upload is running. uploadFiles walks each user directory under
 * PathUtils.getPath() and uploads every regular file in its outbox folder through
 * FormUploadService. It deletes a file only when the server RESULT is 1 or 2, and hands each JSON
 * list in the uploads folder to processPendingUploads. The static sending flag is set by the
 * thread and cleared in finally, so ticks skip starting a thread while it is true. The sender
 * service is stopped when a pass ends normally.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.fentalix.backgroundservice.BackgroundDataSenderService;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.UploadMapping;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DataUploadTimer extends CountDownTimer {
    /**
     * Singleton slot filled lazily by getInstance. The first caller's context is the one kept, and
     * later calls get the same timer whatever context they pass.
     */
    public static DataUploadTimer instance;
    /**
     * Static, so it is shared by every timer. onTick reads it to decide between starting a thread
     * and only logging, and the constructor resets it to false.
     */
    public static boolean sending;
    public static boolean timerTicked;
    public final boolean enabled = true;
    public final Context context;

    /**
     * @param context {@link Context}
     * @param totalMillis total time in milliseconds;
     * @param intervalMillis interval between ticks in milliseconds;
     */
    public DataUploadTimer(final Context context, final long totalMillis, long intervalMillis) {
        // With the values from getInstance, 1800000 ms total and 60000 ms interval, the timer
        // ticks about once a minute for thirty minutes before onFinish restarts it.
        super(totalMillis, intervalMillis);
        this.context = context;
        sending = false;
    }

    /**
     * Static entry point used by UploadThread. Any exception from uploadFiles propagates to the
     * thread, which records it.
     */
    public static boolean runUploads(DataUploadTimer timer) throws Exception {
        return timer.uploadFiles();
    }

    public static void setSending(boolean sending) {
        DataUploadTimer.sending = sending;
    }

    /**
     * If you want only single instance you
     * should use this method.
     */
    public static DataUploadTimer getInstance(final Context context) {
        if (instance == null) {
            instance = new DataUploadTimer(context, 1800000L, 60000L);
        }
        return instance;
    }

    /**
     * Stops BackgroundDataSenderService using an explicit intent. uploadFiles calls it both when
     * the root folder cannot be listed and after a full pass.
     */
    public void stopSenderService(Context context){
        Intent livenessServiceIntent = new Intent(context,
                BackgroundDataSenderService.class);

        context.stopService(livenessServiceIntent);
    }

    /**
     * Calling start() from onFinish makes the countdown begin again, so ticking never ends on its
     * own.
     */
    @Override
    public void onFinish() {
        //Restart count down timer
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timerTicked=true;
        // A tick that finds an upload running only logs, and a tick with no network does nothing.
        // The next tick, one interval later, tries again.
        if (!sending) {
            if(NetworkUtil.isNetworkAvailable(context)){
                FirebaseCrashlytics.getInstance().log("Timer starting for sending data to server");
                // The upload runs on its own thread, so onTick returns at once instead of waiting
                // on file and network work.
                new UploadThread().start();
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Sending data to server is under process ...");
        }
    }


    public class UploadThread extends Thread {

        @Override
        public void run() {
            // Setting the flag before uploading makes ticks that arrive during the upload log
            // instead of starting another thread.
            setSending(true);
            try {
                synchronized (this) {
                    runUploads(DataUploadTimer.this);
                }
            } catch (Exception e) {
                // A failed pass is reported to Crashlytics and also written through ErrorLogger,
                // and then the thread ends.
                FirebaseCrashlytics.getInstance().recordException(e);
                ErrorLogger.log(e);
            } finally {
                // Clearing the flag in finally means an exception from the upload never blocks
                // later ticks from starting a new pass.
                setSending(false);
            }
        }
    }

    /**
     * Returns true whenever it returns normally. Failures inside the per-file try blocks are
     * caught there, while errors outside them, such as reading preferences or the path, reach the
     * caller.
     */
    public final boolean uploadFiles() throws Exception {
        String syncUrl = PathUtils.getPath();
        File rootFolder = new File(syncUrl);
        // The token and user id are read once per pass and sent with every upload and pending-list
        // call below.
        AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);
        String token = appPreferenceStore.getRegToken();
        String userId = appPreferenceStore.getServerUserId();
        // If the root is missing or is not a directory, nothing is scanned, but the sender service
        // is still stopped at the end.
        if (rootFolder.isDirectory()) {
            File[] userDirs = rootFolder.listFiles();
            // listFiles returns null on an I/O error. In that case the service is stopped and the
            // pass reports true without uploading anything.
            if(userDirs == null) {
                stopSenderService(context);
                return true;
            }
            // Each child directory's name is passed to FormUploadService as the directory
            // argument. Its outbox and uploads subfolders are processed in the order listFiles
            // returns them.
            for (File dir : userDirs) {// this will check user driectory
                if (dir.isDirectory()) {
                    File[] innerDirs = dir.listFiles();
                    if(innerDirs == null) {
                        continue;
                    }
                    for (File innerDir : innerDirs) {// this will check inner
                        // directory i.e.
                        // outbox,uploads
                        String innerName = innerDir.getName();
                        // Folder names are matched case-insensitively against the StorageDir enum
                        // names, so a folder named "Outbox" also qualifies.
                        if (innerName.equalsIgnoreCase(PathUtils.StorageDir.outbox.toString())) {
                            File[] fileList = innerDir.listFiles();
                            if(fileList == null) {
                                continue;
                            }
                            // this will check forms within outbox
                            for (File file : fileList) {
                                // Only regular files are uploaded, and nested folders inside the
                                // outbox are ignored.
                                if (file.exists() && !file.isDirectory()) {
                                    try {
                                        FirebaseCrashlytics.getInstance().log(
                                                "File uploader processing file:" + file.getName());
                                        // Each outbox file holds encrypted XML. It is read,
                                        // decrypted with Crypto.decrypt and parsed into a
                                        // SurveyDataBean, whose form id and unique id drive the
                                        // rest of the upload.
                                        String xml = Crypto.decrypt("<ENCRYPTION_KEY>",
                                                Crypto.readStream(new FileInputStream(file)));
                                        SurveyDataBean surveyData = SurveyXml.parseSurvey(xml);
                                        String formId = String.valueOf(surveyData.getFormId());
                                        FirebaseCrashlytics.getInstance().log("File decrypted:" + file.getName());
                                        // The set holds mappings already saved for this survey in
                                        // uploads/<unique id>.json. A missing file or a
                                        // FileNotFoundException yields an empty set, and the set
                                        // is passed to uploadSurveyData along with the XML.
                                        HashSet<UploadMapping> hashSet = null;
                                        // We'll create a set
                                        try {
                                            File upListDir = new File(dir.getPath(),
                                                    PathUtils.StorageDir.uploads.toString());
                                            File upListFile = new File(upListDir,
                                                    surveyData.getUnique_id() + ".json");
                                            if (upListFile.exists()) {
                                                // Try-with-resources closes both readers even when
                                                // Gson throws. A parse error then reaches the
                                                // per-file catch, and the outbox file is left in
                                                // place.
                                                try (FileReader fileReader = new FileReader(upListFile);
                                                     BufferedReader inBuffer = new BufferedReader(fileReader)) {
                                                    Gson gson = new Gson();
                                                    List<UploadMapping> uploadMapping = Arrays
                                                            .asList(gson.fromJson(inBuffer,
                                                                    UploadMapping[].class));
                                                    hashSet = new HashSet<>(uploadMapping);
                                                }
                                            } else {
                                                hashSet = new HashSet<>();
                                            }
                                        } catch (FileNotFoundException e) {
                                            hashSet = new HashSet<>();
                                        }

                                        // The returned map must contain a RESULT entry, because
                                        // its string form decides what happens to the file.
                                        Map serverResponse = FormUploadService
                                                .uploadSurveyData(xml, "", surveyData.getUnique_id(),
                                                        dir.getName(), hashSet,
                                                        true, formId, userId, token, context, "");
                                        // Only results "1" and "2" count as accepted. Any other
                                        // value is logged and the loop moves to the next file,
                                        // leaving this one in the outbox for a later pass.
                                        if (!serverResponse.get("RESULT").toString().equalsIgnoreCase("1")
                                                && !serverResponse.get("RESULT").toString()
                                                .equalsIgnoreCase("2")) {
                                            FirebaseCrashlytics.getInstance().log(
                                                    "File uploaded to server failed, result =:"
                                                            + serverResponse.get("RESULT").toString());
                                            continue;
                                        }
                                        // The file is removed only after acceptance. If delete
                                        // fails, the file stays in the outbox and is uploaded
                                        // again on the next pass; only the log message differs.
                                        if (file.delete()) {
                                            // upload sucessfull delete
                                            // file and log it
                                            FirebaseCrashlytics
                                                    .getInstance()
                                                    .log("File uploaded sucessfully Unique Id = "
                                                            + surveyData.getUnique_id()
                                                            + ", Response = "
                                                            + serverResponse.toString()
                                                            + "And File Deletion = "
                                                            + "true");
                                        } else {
                                            FirebaseCrashlytics
                                                    .getInstance()
                                                    .log("File not uploaded successfully Unique Id = "
                                                            + surveyData.getUnique_id()
                                                            + ", Response = "
                                                            + serverResponse.toString()
                                                            + "And File Deletion = "
                                                            + "false");
                                        }
                                    } catch (Exception e) {
                                        // A failure in one file is recorded and the loop goes on,
                                        // so one bad file does not stop the rest of the outbox.
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        ErrorLogger.log(e);
                                    }
                                }
                            }
                        }
                        // This check is separate from the outbox branch. A folder name can match
                        // only one enum name, so each inner folder goes through at most one of the
                        // two branches.
                        if (innerName.equalsIgnoreCase(PathUtils.StorageDir.uploads.toString())) {
                            File[] fileList = innerDir.listFiles();
                            if(fileList == null) {
                                continue;
                            }
                            for (File uploadListFile : fileList) {
                                // Only the text between the first and second dot is compared.
                                // "a.json.bak" counts as json, while "a.b.json" does not, and
                                // nameParts[0] is passed as the id.
                                String[] nameParts = uploadListFile.getName().split("\\.");
                                if (nameParts[1].equalsIgnoreCase("json")) {
                                    try {
                                        List<UploadMapping> uploadMapping;
                                        try (FileReader fileReader = new FileReader(uploadListFile);
                                             BufferedReader inBuffer = new BufferedReader(fileReader)) {
                                            Gson gson = new Gson();
                                            uploadMapping = Arrays
                                                    .asList(gson.fromJson(inBuffer,
                                                            UploadMapping[].class));
                                        }
                                        // The list is reduced to a set using UploadMapping
                                        // equality. The set and the survey id taken from the file
                                        // name are then passed to processPendingUploads.
                                        HashSet<UploadMapping> uploadMap = new HashSet<>(uploadMapping);
                                        FormUploadService.processPendingUploads(uploadMap, nameParts[0],
                                                dir.getName(),
                                                userId, token, context);
                                    } catch (Exception e) {
                                        // As with outbox files, a failing list is logged and the
                                        // remaining lists are still processed.
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        ErrorLogger.log(e);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        // Reached after every normal pass, including one where the root was not a directory.
        stopSenderService(context);

        return true;
    }
}
