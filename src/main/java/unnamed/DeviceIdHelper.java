package unnamed;

import android.content.Context;
import android.provider.Settings;

/** The device identifier sent as IMEINO: the ANDROID_ID (apps cannot read the IMEI since Android 10). */
public class DeviceIdHelper {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public static String getImei(Context context) { return getDeviceId(context); }
}
