package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Upload file-type check and content/file Uri to filesystem path. */
public class FileTypeChecker {
    public static final List<String> SUPPORTED = Arrays.asList("jpg", "jpeg", "png", "mp4", "3gp", "mp3", "m4a", "aac", "wav",
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv");

    public static boolean isSupported(String fileNameOrPath) {
        if (fileNameOrPath == null) return false;
        int dot = fileNameOrPath.lastIndexOf('.');
        return dot >= 0 && SUPPORTED.contains(fileNameOrPath.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** A file Uri gives its path; a content Uri its MediaStore path, or else a copy in the cache dir. */
    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) return null;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0 && c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)) != null)
                return c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
        } catch (Exception ignored) {
        }
        File copy = new File(context.getCacheDir(), DocumentPicker.getName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
    public static String getFilePath(Context context, Uri uri) { return resolvePath(context, uri); }
    public static String getPath(Context context, Uri uri) { return resolvePath(context, uri); }
    public static String resolveFilePath(Context context, Uri uri) { return resolvePath(context, uri); }
}
