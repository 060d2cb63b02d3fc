package unnamed;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.suprema.BioMiniFactory;

public abstract class DeviceManager extends BioMiniFactory {
    public DeviceManager(Context context, UsbManager usbManager) { super(context, usbManager); }
}
