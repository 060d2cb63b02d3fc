package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.camera.AppSavyCamera;
import com.fentalix.datadesignstudio.WritingPadActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Photo and signature capture for the IMAGE control. */
@RunWith(RobolectricTestRunner.class)
public class MediaCaptureTest {
    final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    static Intent capture(Class<?> c, File f) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)).putExtra("fileAbsolutePath", f.getAbsolutePath());
    }

    @Test
    public void cameraTakesPhotoIntoTheControlsFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File photo = new File(dir, "IMG_1.jpg");
        AppSavyCamera camera = Robolectric.buildActivity(AppSavyCamera.class, capture(AppSavyCamera.class, photo)).setup().get();
        camera.captureButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Uri.fromFile(photo), result.getData());
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("filePath"));
        assertTrue(photo.exists() && camera.isFinishing());
    }

    @Test
    public void deniedCameraPermissionEndsCapture() {
        AppSavyCamera camera = Robolectric.buildActivity(AppSavyCamera.class, capture(AppSavyCamera.class, new File(dir, "IMG_2.jpg"))).setup().get();
        assertEquals(AppSavyCamera.CAMERA_PERMISSION, shadowOf(camera).getLastRequestedPermission().requestCode);
        camera.onRequestPermissionsResult(AppSavyCamera.CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void signatureIsSavedToTheOutputFile() {
        File sign = new File(dir, "SIGN_1.jpg");
        WritingPadActivity pad = Robolectric.buildActivity(WritingPadActivity.class, capture(WritingPadActivity.class, sign)).setup().get();
        pad.savePad(null);
        assertTrue("nothing drawn, nothing saved", !pad.isFinishing());
        pad.padView.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        pad.padView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 380, 60, 0));
        pad.savePad(null);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertEquals(Uri.fromFile(sign), shadowOf(pad).getResultIntent().getParcelableExtra("result"));
        assertTrue(sign.length() > 0);
    }
}
