package unnamed;

import com.suprema.IBioMiniDevice;

public interface FingerprintScanner extends IBioMiniDevice {
}
