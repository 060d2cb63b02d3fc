package com.fentalix.datadesignstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import unnamed.FaceScanBean;
import unnamed.FileUploadControl;

/** Job 26: the FACE_SCAN photo is taken in the form; a face photo without a face and a photo that fails the liveness check are refused. */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {

    static byte[] photo() {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static MainActivity openFaceForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        return FormEngineTest.open(null, null, null, "Face Check");
    }

    /** The camera hands its JPEG to the control's picture callback, as the device does after the shutter. */
    @Test
    public void facePhotoIsTakenAndShown() throws Exception {
        MainActivity form = openFaceForm();
        FaceScanBean face = (FaceScanBean) form.controlsById.get(81);
        face.takePhotoLayout.performClick();
        face.pictureCallback.onPictureTaken(photo(), face.camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FaceScanBean.scaledBitmap);
        assertEquals(480, FaceScanBean.scaledBitmap.getWidth());
        assertNotNull(face.capturedImageView.getDrawable());
    }

    @Test
    public void photoWithoutFaceAndFailedLivenessAreRefused() throws Exception {
        MainActivity form = openFaceForm();
        FileUploadControl facePhoto = (FileUploadControl) form.controlsById.get(82);
        facePhoto.faceScanHelper.pictureCallback.onPictureTaken(photo(), null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("No Face Detected", ShadowToast.getTextOfLatestToast());

        form.container.findViewWithTag("imageButton83").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Liveness check failed, try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((FileUploadControl) form.controlsById.get(83)).getUploadedPath());
    }
}
