package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/** The current cellular signal level, 0 (none) to 4 (great). */
public class SignalStrengthMonitor {
    private final TelephonyManager telephonyManager;

    public SignalStrengthMonitor(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getSignalStrength() {
        SignalStrength strength = telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? telephonyManager.getSignalStrength() : null;
        return strength == null ? 0 : strength.getLevel();
    }
}
