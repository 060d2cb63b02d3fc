// Stand-in for the Suprema BioMini SDK (not served): the device interface with the members FingerScanActivity calls.
package com.suprema;

import android.graphics.Bitmap;

public interface IBioMiniDevice {
    enum CaptureMode { NONE, CAPTURE_SINGLE, CAPTURE_AUTO, ENROLLMENT, VERIFY }
    enum TemplateSize { MAX_TEMPLATE_1024 }
    enum Level { LOW, NORMAL, HIGH }
    enum DeviceType { HID_DEVICE, USB_DEVICE; public DeviceType getCode() { return this; } }
    enum QualityMode { NQS_MODE_DEFAULT; public int getValue() { return ordinal(); } }
    enum ParamKey { SECURITY_LEVEL, SENSITIVITY, TIMEOUT, DETECT_FAKE_HW, DETECT_FAKE_SW, FAST_MODE, SCANNING_MODE, EXT_TRIGGER,
        ENABLE_AUTOSLEEP, ENABLE_MANUAL_SLEEP, IMAGE_FLIP, DETECT_CORE, TEMPLATE_QUALITY_EX, TEMPLATE_TYPE, AUTO_ROTATE }
    enum ErrorCode {
        OK(0), ERR_NO_DEVICE(-1), ERR_NOT_SUPPORTED(-2), ERR_CAPTURE_ABORTING(-3), ERR_TEMPLATE_TYPE(-4),
        CTRL_ERR_IS_CAPTURING(-10), CTRL_ERR_CAPTURE_ABORTED(-11), CTRL_ERR_FAKE_FINGER(-12), ERR_CAPTURE_FAILED(-13);
        private final int value;
        ErrorCode(int v) { value = v; }
        public int getValue() { return value; }
        public static String describe(int v) { for (ErrorCode e : values()) if (e.value == v) return e.name(); return "error " + v; }
    }
    class CaptureOption {
        public static class ExtractOptions { public boolean enabled; public TemplateSize templateSize = TemplateSize.MAX_TEMPLATE_1024; }
        public CaptureMode mode = CaptureMode.NONE;
        public Level level = Level.NORMAL;
        public ExtractOptions options = new ExtractOptions();
    }
    class TemplateData { public final byte[] data; public TemplateData(byte[] d) { data = d; } }
    class CaptureInfo { public final long startedAt = System.currentTimeMillis(); }
    class DeviceInfo { public String name, serial, fwVersion; public DeviceType type; }
    class Parameter { public final ParamKey type; public long value; public Parameter(ParamKey k, long v) { type = k; value = v; } }

    DeviceInfo getDeviceInfo();
    boolean isCapturing();
    int requestAbort();
    int startCapture(CaptureOption option, CaptureResponder responder, boolean extract);
    int startAutoCapture(CaptureOption option, CaptureResponder responder);
    Parameter getParameter(ParamKey key);
    int setParameter(Parameter p);
    ErrorCode getLastError();
    int getLfdCount();
    int getLfdScore();
    int[] getCoreCoords();
    int getTemplateQuality();
    byte[] extractTemplate();
    boolean matchTemplate(byte[] a, int la, byte[] b, int lb);
    long computeQuality(byte[] image, int w, int h, int mode);
    int getWidth();
    int getHeight();
    byte[] exportWsq(int w, int h, float pixelPerMm, int compressRatio);
}
