package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

/** Opens the system document picker for result and names picked documents. */
public class DocumentPicker {
    /** allowedExtensions: "" for any file, else a comma list such as "pdf,jpg". */
    public static void open(Context context, int requestCode, String allowedExtensions) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        List<String> types = new ArrayList<>();
        if (allowedExtensions != null) for (String e : allowedExtensions.split(",")) {
            String t = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e.trim().toLowerCase());
            if (t != null) types.add(t);
        }
        if (!types.isEmpty()) intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getPath(Context context, Uri uri) { return FileTypeChecker.resolvePath(context, uri); }

    public static String getName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
            } catch (Exception ignored) {
            }
        }
        return uri.getLastPathSegment();
    }
}
