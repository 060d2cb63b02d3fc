package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's folders: <files dir>/<application name>/<StorageDir>. init (or createDirectory)
 * sets rootPath, the files dir; the other methods make the folder they name and return its path.
 */
public class PathUtils {
    public enum StorageDir { downloads, outbox, sent, uploads }

    public static final String PATH_SUFFIX = File.separator, pathSeparator = File.separator, separator = File.separator,
            downloadFileName = File.separator;
    public static String rootPath = "";

    public static void init(String appName, Context context) {
        rootPath = context.getFilesDir().getAbsolutePath();
        for (StorageDir dir : StorageDir.values())
            getDirectory(appName, dir);
    }
    public static void createDirectory(String appName, Context context) { init(appName, context); }

    public static String getDirectory(String appName, StorageDir dir) {
        File folder = new File(rootPath + File.separator + appName, dir.toString());
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
    public static String buildDirectory(String appName, StorageDir dir) { return getDirectory(appName, dir); }
    public static String buildPath(String appName, StorageDir dir) { return getDirectory(appName, dir); }
    public static String getDirectoryPath(String appName, StorageDir dir) { return getDirectory(appName, dir); }
    public static String getFolderPath(String appName, StorageDir dir) { return getDirectory(appName, dir); }
    public static String getStorageDir(String appName, StorageDir dir) { return getDirectory(appName, dir); }
    public static String getStoragePath(String appName, StorageDir dir) { return getDirectory(appName, dir); }
    public static void prepareDir(String appName, StorageDir dir) { getDirectory(appName, dir); }

    /** The sync root: one folder per application below it. */
    public static String getPath() { return rootPath; }
    public static String getRootPath() { return rootPath; }
    public static String getBaseDirectory() { return rootPath + File.separator; }
}
