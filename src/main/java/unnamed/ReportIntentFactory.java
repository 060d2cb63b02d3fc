package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/** Intents that open a report or link in another app, and the saving of Base64 reports under Downloads. */
public class ReportIntentFactory {
    public static Intent createUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent createViewIntent(Uri uri, String mimeType) {
        if (uri == null || mimeType == null) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Writes the decoded report to Downloads/folder/name.pdf or .xlsx; returns its path, or null on failure. */
    public static String saveReport(String data, String name, String folder) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            File file = new File(dir, name + "_" + System.currentTimeMillis() + (name.equalsIgnoreCase("EXCEL") ? ".xlsx" : ".pdf"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(data, Base64.DEFAULT));
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
