package unnamed;

import static com.fentalix.Screens.waitFor;
import static com.fentalix.datadesignstudio.ProjectLoginTest.next;
import static com.fentalix.datadesignstudio.ProjectLoginTest.projectLogin;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.fentalix.datadesignstudio.LoginActivity;
import com.fentalix.datadesignstudio.SurveyTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** Job 13: a facial-login project opens the face scan on the front camera; the project opens only on the scan's match. */
@RunWith(RobolectricTestRunner.class)
public class FaceScanActivityTest {
    static ShadowActivity.IntentForResult faceScan(LoginActivity login) throws Exception {
        waitFor("the face scan", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(FaceScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    @Test
    public void faceLoginScansWithTheFrontCameraAndContinuesOnlyOnAMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        LoginActivity login = projectLogin("9000000724", "acct724", "Acct@7241");
        ShadowActivity.IntentForResult scan = faceScan(login);
        FaceScanActivity face = Robolectric.buildActivity(FaceScanActivity.class, scan.intent).setup().get();
        assertEquals("241_17", face.collectionId);
        assertTrue(face.front);
        assertNotNull(face.camera);
        assertEquals(1, face.cameraPreview.getChildCount());
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        scan = faceScan(again);
        shadowOf(again).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("status", "success"));
        assertEquals(SurveyTypes.class, next(again, "the home menu").getClass());
    }
}
