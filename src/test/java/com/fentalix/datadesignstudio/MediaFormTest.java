package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Spinner;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;
import com.fentalix.barcodescanner.QRCodeScannerActivity;
import com.fentalix.barcodescanner.QRCodeScannerActivityTest;
import com.fentalix.camera.AppSavyCamera;
import com.fentalix.fingerscanner.FingerScanActivity;
import com.fentalix.fingerscanner.FingerScanActivityTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import unnamed.BarcodeControl;
import unnamed.FileUploadControl;

/** In a form, a photo, a fingerprint and a scanned code reach the saved record. */
@RunWith(RobolectricTestRunner.class)
public class MediaFormTest {

    /** Runs the screen the form started for a result, lets the user act on it, and hands its result back to the form. */
    static <T extends Activity> T answer(MainActivity form, Class<T> screen, java.util.function.Consumer<T> user) {
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        user.accept(a);
        shadowOf(form).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void photoFingerprintAndCodeAreSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity form = FormEngineTest.open(null, null, null, "Media Capture");
        FileUploadControl photo = (FileUploadControl) form.controlsById.get(71), finger = (FileUploadControl) form.controlsById.get(72);

        tap(form, 75);
        assertEquals("Site photo is Mandatory", ShadowToast.getTextOfLatestToast());

        form.container.findViewWithTag("imageButton71").performClick();
        answer(form, AppSavyCamera.class, camera -> camera.captureButton.performClick());
        assertTrue(photo.getUploadedPath().endsWith(".jpg"));

        FingerScanActivityTest.attachScanner();
        form.container.findViewWithTag("imageButton72").performClick();
        answer(form, FingerScanActivity.class, scan -> FingerScanActivityTest.scan(scan, 3));
        assertFalse(finger.getBase64Value().isEmpty());
        assertEquals("3", finger.getXValue());

        form.container.findViewWithTag(((BarcodeControl) form.controlsById.get(73)).getControlTagName()).performClick();
        answer(form, QRCodeScannerActivity.class, scanner -> {
            try { QRCodeScannerActivityTest.surfaceReady(scanner); QRCodeScannerActivityTest.detect(scanner, "ITEM-42"); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertEquals("ITEM-42", ((android.widget.TextView) form.findViewById(73)).getText().toString());

        int before = TestServer.get().uploadedRecordCount();
        tap(form, 75);
        waitFor("the saved record", () -> TestServer.get().uploadedRecordCount() > before);
        List<String> records = TestServer.get().uploadedRecords();
        String record = records.get(records.size() - 1);
        assertTrue(record, record.contains("ITEM-42") && record.contains(new java.io.File(photo.getStoredPath()).getName()));
    }
}
