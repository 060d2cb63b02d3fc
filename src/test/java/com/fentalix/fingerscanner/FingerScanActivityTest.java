package com.fentalix.fingerscanner;

import static com.fentalix.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.FileUploadControl;

/** A fingerprint from the BioMini scanner (SDK stand-in) comes back as image file and template. */
@RunWith(RobolectricTestRunner.class)
public class FingerScanActivityTest {

    /** A device with shared storage and a BioMini scanner on its USB port. */
    public static void attachScanner() {
        ShadowEnvironment.addExternalDir("sdcard");
        UsbDevice scanner = new UsbDevice.Builder("/dev/bus/usb/001/002", 5841, 1056, 0, 0, 0, "Suprema", "BioMini Slim 2", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String pkg) { return "SN1"; }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(scanner, true);
    }

    static FingerScanActivity open(File out) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FingerScanActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        FingerScanActivity a = Robolectric.buildActivity(FingerScanActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static boolean shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /** The user waits for the scanner, picks the finger, captures it and, once the print shows, finishes. */
    public static void scan(FingerScanActivity a, int finger) {
        try {
            waitFor("the scanner", () -> ((TextView) a.findViewById(R.id.tvDevice)).getText().length() > 0);
            ((Spinner) a.findViewById(R.id.index_spinner)).setSelection(finger);
            a.findViewById(R.id.bt_capturesingle).performClick();
            waitFor("the fingerprint image", () -> shown(a.findViewById(R.id._ivCapture)));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        a.findViewById(R.id.bt_finish).performClick();
    }

    @Test
    public void capturedFingerReturnsImageAndTemplate() throws Exception {
        attachScanner();
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "finger.jpg");
        FingerScanActivity a = open(out);
        scan(a, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(a).getResultIntent().getParcelableExtra("result"));
        assertTrue(out.length() > 0);
        assertEquals(320 * 480, Base64.decode(FileUploadControl.fingerScanResult.getTemplate(), Base64.NO_WRAP).length);
        assertEquals("2", FileUploadControl.fingerScanResult.getCode());
    }

    @Test
    public void noScannerAttachedRefusesCapture() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        FingerScanActivity a = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.jpg"));
        ((Spinner) a.findViewById(R.id.index_spinner)).setSelection(1);
        a.findViewById(R.id.bt_capturesingle).performClick();
        assertEquals(a.getString(R.string.error_device_not_conneted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
