package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Root detection: an su binary in one of the usual folders, or a build signed with test keys. */
public class RootChecker {
    static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};
    private final String[] dirs;

    public RootChecker(Context context) { this(context, SU_DIRS); }

    RootChecker(Context context, String[] dirs) { this.dirs = dirs; }

    public boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        for (String dir : dirs)
            if (new File(dir, "su").exists())
                return true;
        return false;
    }
}
