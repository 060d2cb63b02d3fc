package com.fentalix.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The scanner hands the detected code back as SCAN_RESULT; without camera permission it asks and explains. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {

    static Object fieldOfType(Object o, Class<?> type) throws Exception {
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) for (Field f : c.getDeclaredFields()) {
            f.setAccessible(true);
            Object v = f.get(o);
            if (type.isInstance(v)) return v;
            if (v != null && v.getClass().getName().startsWith("com.google.android.gms.vision.")) try { return fieldOfType(v, type); } catch (AssertionError ignored) { }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + o.getClass());
    }

    /** The vision service is not on this host: its detections are handed to the activity's processor as the service would. */
    @SuppressWarnings("unchecked")
    public static void detect(QRCodeScannerActivity a, String value) throws Exception {
        Detector<Barcode> detector = (Detector<Barcode>) fieldOfType(a.cameraSource, Detector.class);
        Barcode code = new Barcode();
        code.displayValue = code.rawValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, code);
        ((Detector.Processor<Barcode>) fieldOfType(detector, Detector.Processor.class)).receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void surfaceReady(QRCodeScannerActivity a) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(a.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
    }

    @Test
    public void scannedCodeIsReturned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRCodeScannerActivity a = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        surfaceReady(a);
        detect(a, "ITEM-42");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ITEM-42", shadowOf(a).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void deniedCameraPermissionIsExplained() {
        QRCodeScannerActivity a = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        surfaceReady(a);
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("You need to allow access permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
