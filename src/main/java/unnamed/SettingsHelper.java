package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/** The 11-character app signature hash that SMS Retriever messages must end with. */
public class SettingsHelper {
    public final Context context;

    public SettingsHelper(Context context) {
        this.context = context;
    }

    public String getHashKey() {
        try {
            String pkg = context.getPackageName();
            Signature[] signatures = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) for (Signature s : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update((pkg + " " + s.toCharsString()).getBytes(StandardCharsets.UTF_8));
                byte[] hash = Arrays.copyOfRange(md.digest(), 0, 9);
                return Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return "";
    }

    public String getValue() {
        return getHashKey();
    }
}
