// Stand-in for the Suprema BioMini SDK (not served): USB device events.
package com.suprema;

public interface IUsbEventHandler {
    enum DeviceChangeEvent { DEVICE_ATTACHED, DEVICE_DETACHED }
    void onDeviceChange(DeviceChangeEvent event, Object device);
}
