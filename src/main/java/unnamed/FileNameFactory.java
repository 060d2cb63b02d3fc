package unnamed;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names of captured media (relative to the files dir, or bare names) and of saved form files (absolute). */
public class FileNameFactory {
    private static String stamp() { return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()); }
    private static String relative(PathUtils.StorageDir dir, String appName, String name) { return appName + File.separator + dir + File.separator + name; }

    public static String create(PathUtils.StorageDir dir, String appName, String userId) { return relative(dir, appName, "IMG_" + userId + "_" + stamp() + ".jpg"); }
    public static String buildFileName(PathUtils.StorageDir dir, String appName, String userId) { return create(dir, appName, userId); }
    public static String buildFileNameForTag(PathUtils.StorageDir dir, String appName, String userId) { return relative(dir, appName, createVideoName(userId)); }
    public static String createVideoName(String userId) { return "VID_" + userId + "_" + stamp() + ".mp4"; }
    public static String createAudioName(String userId) { return "AUD_" + userId + "_" + stamp() + ".3gp"; }
    public static String buildTimestampName(String userId) { return createAudioName(userId); }
    public static String generateName(String userId) { return createAudioName(userId); }

    public static String createFilePath(PathUtils.StorageDir dir, String appName, String projectId, String formId, String controlId, String ext, Context context) {
        if (PathUtils.rootPath.equals("")) PathUtils.init(appName, context);
        return PathUtils.getDirectory(appName, dir) + File.separator + projectId + "_" + formId + "_" + controlId + "_" + stamp() + "." + ext;
    }
    public static String getFilePath(PathUtils.StorageDir dir, String appName, String projectId, String formId, String controlId, String ext, Context context) {
        return createFilePath(dir, appName, projectId, formId, controlId, ext, context);
    }
}
