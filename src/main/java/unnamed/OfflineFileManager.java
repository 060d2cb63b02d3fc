package unnamed;

import android.content.Context;

import java.io.File;

/** Removes a saved form file: an absolute path, or a name in the user's folder of that save mode. */
public class OfflineFileManager {
    public static boolean deleteFile(Context context, String userName, String fileName, SaveMode mode) {
        if (fileName == null) return false;
        File file = new File(fileName);
        if (!file.isAbsolute()) file = new File(FileStorage.getDirectory(mode, userName), fileName);
        return file.isFile() && file.delete();
    }
}
