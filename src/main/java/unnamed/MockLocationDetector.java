package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

/** True when the fix comes from a mock location provider (before Android 4.3: mock locations allowed). */
public class MockLocationDetector {
    public static boolean isMockLocation(Context context, Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return location.isMock();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) return location.isFromMockProvider();
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
