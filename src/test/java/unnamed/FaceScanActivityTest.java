package unnamed;

import static com.fentalix.Screens.waitFor;
import static com.fentalix.datadesignstudio.ProjectLoginTest.next;
import static com.fentalix.datadesignstudio.ProjectLoginTest.projectLogin;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.LoginActivity;
import com.fentalix.datadesignstudio.SurveyTypes;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** A facial-login project opens the face scan on the front camera; the project opens only when Rekognition (the stand-in) matches the face to the project's collection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceScanActivityTest {
    static ShadowActivity.IntentForResult faceScan(LoginActivity login) throws Exception {
        waitFor("the face scan", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(FaceScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    /** The front camera's JPEG of a picture (sensor orientation: the scan turns it upright by 270 degrees). */
    static byte[] frame(Bitmap upright) {
        Matrix m = new Matrix();
        m.postRotate(90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), m, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Test
    public void faceLoginScansWithTheFrontCameraAndContinuesOnlyOnAMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        LoginActivity login = projectLogin("9000000724", "acct724", "Acct@7241");
        ShadowActivity.IntentForResult scan = faceScan(login);
        FaceScanActivity face = Robolectric.buildActivity(FaceScanActivity.class, scan.intent).setup().get();
        // the first scan asks for the camera and storage, and opens the camera once the user allows them
        ShadowActivity.PermissionsRequest asked = shadowOf(face).getLastRequestedPermission();
        assertNull(face.camera);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        face.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("241_17", face.collectionId);
        assertTrue(face.front);
        assertNotNull(face.camera);
        assertEquals(1, face.cameraPreview.getChildCount());
        byte[] enrolled = Files.readAllBytes(Paths.get("stubs/standin/data/faces/241_17/E241.png"));
        Bitmap known = BitmapFactory.decodeByteArray(enrolled, 0, enrolled.length);
        Matrix flip = new Matrix();
        flip.setScale(1, -1); // the enrolled picture upside down: a face the collection does not hold
        face.picture.onPictureTaken(frame(Bitmap.createBitmap(known, 0, 0, known.getWidth(), known.getHeight(), flip, true)), face.camera);
        waitFor("the search", () -> face.takePhotoLayout.getVisibility() == View.VISIBLE);
        assertEquals(face.getString(R.string.face_not_registered), ShadowToast.getTextOfLatestToast());
        assertFalse(face.isFinishing());
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        scan = faceScan(again);
        FaceScanActivity match = Robolectric.buildActivity(FaceScanActivity.class, scan.intent).setup().get();
        match.picture.onPictureTaken(frame(known), match.camera);
        waitFor("the match", match::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(match).getResultCode());
        assertEquals("success", shadowOf(match).getResultIntent().getStringExtra("status"));
        shadowOf(again).receiveResult(scan.intent, shadowOf(match).getResultCode(), shadowOf(match).getResultIntent());
        assertEquals(SurveyTypes.class, next(again, "the home menu").getClass());
    }
}
