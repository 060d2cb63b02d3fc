package unnamed;

import java.io.File;

/** Folders of forms saved as plain XML: <root>/<account>/<save mode>. */
public class FileStorage {
    public static String getDirectory(SaveMode mode, String account) {
        File dir = new File(PathUtils.getBaseDirectory() + (account == null ? "" : account), String.valueOf(mode));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
    public static String getDirectoryPath(SaveMode mode, String account) { return getDirectory(mode, account); }
}
