// Stand-in for the Suprema BioMini SDK (not served): opens Suprema USB scanners and reads frames over the USB connection.
// The sensor itself is not rebuilt: a frame is read with vendor control transfers; the template is derived from the image
// (block averages), and exportWsq returns the raw 8-bit image (no WSQ compression).
package com.suprema;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public abstract class BioMiniFactory implements IUsbEventHandler {
    public static final int VENDOR_ID = 5841;
    private final UsbManager usbManager;
    private final List<Device> devices = new ArrayList<>();

    public BioMiniFactory(Context context, UsbManager usbManager) { this.usbManager = usbManager; }

    public boolean open(UsbDevice d) {
        if (d == null || d.getVendorId() != VENDOR_ID) return false;
        UsbDeviceConnection c = usbManager.openDevice(d);
        if (c == null) return false;
        Device dev = new Device(d, c);
        devices.add(dev);
        onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, dev);
        return true;
    }
    public IBioMiniDevice getDevice(int i) { return i < devices.size() ? devices.get(i) : null; }
    public String getSdkVersion() { return "BioMini stand-in 1.0"; }
    public int close(UsbDevice d) {
        for (Device dev : devices) if (dev.usb.equals(d)) {
            dev.conn.close(); devices.remove(dev);
            onDeviceChange(DeviceChangeEvent.DEVICE_DETACHED, dev);
            return IBioMiniDevice.ErrorCode.OK.getValue();
        }
        return IBioMiniDevice.ErrorCode.ERR_NO_DEVICE.getValue();
    }
    public void release() { for (Device dev : devices) dev.conn.close(); devices.clear(); }

    static final class Device implements IBioMiniDevice {
        static final int W = 320, H = 480, BLOCK = 16;
        final UsbDevice usb; final UsbDeviceConnection conn;
        final EnumMap<ParamKey, Long> params = new EnumMap<>(ParamKey.class);
        volatile boolean capturing, abort;
        ErrorCode lastError = ErrorCode.OK;
        byte[] image, template;

        Device(UsbDevice usb, UsbDeviceConnection conn) {
            this.usb = usb; this.conn = conn;
            params.put(ParamKey.SECURITY_LEVEL, 4L); params.put(ParamKey.SENSITIVITY, 7L); params.put(ParamKey.TIMEOUT, 10000L);
        }
        public DeviceInfo getDeviceInfo() {
            DeviceInfo i = new DeviceInfo();
            i.name = usb.getProductName() != null ? usb.getProductName() : usb.getDeviceName();
            try { i.serial = usb.getSerialNumber(); } catch (RuntimeException e) { i.serial = null; }
            if (i.serial == null) i.serial = usb.getVendorId() + ":" + usb.getProductId();
            i.fwVersion = usb.getVersion();
            i.type = usb.getInterfaceCount() > 0 && usb.getInterface(0).getInterfaceClass() == 3 ? DeviceType.HID_DEVICE : DeviceType.USB_DEVICE;
            return i;
        }
        public boolean isCapturing() { return capturing; }
        public int requestAbort() { abort = true; return ErrorCode.OK.getValue(); }
        public int startAutoCapture(CaptureOption o, CaptureResponder r) { return startCapture(o, r, true); }
        public int startCapture(CaptureOption o, CaptureResponder r, boolean extract) {
            if (capturing) { r.onError(this, ErrorCode.CTRL_ERR_IS_CAPTURING.getValue(), "capturing"); return ErrorCode.CTRL_ERR_IS_CAPTURING.getValue(); }
            capturing = true; abort = false;
            new Thread(() -> {
                CaptureInfo info = new CaptureInfo();
                r.onStarted(this, info);
                byte[] frame = readFrame();
                if (abort) { capturing = false; r.onError(this, ErrorCode.CTRL_ERR_CAPTURE_ABORTED.getValue(), "aborted"); return; }
                if (frame == null) { lastError = ErrorCode.ERR_CAPTURE_FAILED; capturing = false; r.onError(this, lastError.getValue(), "USB read failed"); return; }
                image = frame; template = makeTemplate(frame); lastError = ErrorCode.OK;
                int[] px = new int[W * H];
                for (int i = 0; i < px.length; i++) { int g = frame[i] & 0xff; px[i] = 0xff000000 | g << 16 | g << 8 | g; }
                Bitmap bmp = Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
                capturing = false;
                r.onCapture(this, o, bmp, extract && o.options.enabled ? new TemplateData(template) : null, info);
            }, "biomini-capture").start();
            return ErrorCode.OK.getValue();
        }
        byte[] readFrame() {
            byte[] f = new byte[W * H];
            for (int off = 0, n; off < f.length; off += n) {
                if (abort) return f;
                n = conn.controlTransfer(0xC0, 0x01, off >> 16, off & 0xffff, f, off, Math.min(4096, f.length - off), 2000);
                if (n <= 0) return null;
            }
            return f;
        }
        static byte[] makeTemplate(byte[] f) {
            byte[] t = new byte[(W / BLOCK) * (H / BLOCK)];
            for (int by = 0; by < H / BLOCK; by++) for (int bx = 0; bx < W / BLOCK; bx++) {
                int s = 0;
                for (int y = 0; y < BLOCK; y++) for (int x = 0; x < BLOCK; x++) s += f[(by * BLOCK + y) * W + bx * BLOCK + x] & 0xff;
                t[by * (W / BLOCK) + bx] = (byte) (s / (BLOCK * BLOCK));
            }
            return t;
        }
        public Parameter getParameter(ParamKey k) { Long v = params.get(k); return new Parameter(k, v == null ? 0 : v); }
        public int setParameter(Parameter p) { params.put(p.type, p.value); return ErrorCode.OK.getValue(); }
        public ErrorCode getLastError() { return lastError; }
        public int getLfdCount() { return 0; }
        public int getLfdScore() { return 0; }
        public int[] getCoreCoords() {
            long sx = 0, sy = 0, n = 0;
            if (image != null) for (int i = 0; i < image.length; i++) { int d = 255 - (image[i] & 0xff); sx += (long) d * (i % W); sy += (long) d * (i / W); n += d; }
            return n == 0 ? new int[]{W / 2, H / 2} : new int[]{(int) (sx / n), (int) (sy / n)};
        }
        public int getTemplateQuality() { return template == null ? 0 : (int) computeQuality(template, W / BLOCK, H / BLOCK, 0); }
        public byte[] extractTemplate() { return template; }
        public boolean matchTemplate(byte[] a, int la, byte[] b, int lb) {
            if (la != lb || la == 0) { lastError = ErrorCode.ERR_TEMPLATE_TYPE; return false; }
            long d = 0;
            for (int i = 0; i < la; i++) d += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
            lastError = ErrorCode.OK;
            return d / la <= 12 - params.get(ParamKey.SECURITY_LEVEL);
        }
        public long computeQuality(byte[] img, int w, int h, int mode) {
            if (img == null || img.length == 0) return 0;
            double m = 0, v = 0;
            for (byte b : img) m += b & 0xff;
            m /= img.length;
            for (byte b : img) v += Math.pow((b & 0xff) - m, 2);
            return Math.min(100, Math.round(Math.sqrt(v / img.length)));
        }
        public int getWidth() { return W; }
        public int getHeight() { return H; }
        public byte[] exportWsq(int w, int h, float ppmm, int ratio) { return image == null || w * h != image.length ? null : image.clone(); }
    }
}
