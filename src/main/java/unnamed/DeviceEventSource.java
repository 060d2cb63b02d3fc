package unnamed;

import com.suprema.IUsbEventHandler;

public interface DeviceEventSource extends IUsbEventHandler {
}
