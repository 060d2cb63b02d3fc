package com.fentalix.datadesignstudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.fentalix.Screens;
import com.fentalix.TestServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import unnamed.FaceScanBean;
import unnamed.FileUploadControl;

/** The FACE_SCAN photo is taken in the form and, in register mode, enrolled in Rekognition and S3 (the stand-in); a photo without a face and one that fails the liveness check are refused, a face passes both, and the saved record names the photo the server receives. */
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

    /** The front camera hands the liveness check this picture when its shutter is pressed. */
    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        static byte[] picture;
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = Shutter.class)
    public void photoWithoutFaceAndFailedLivenessAreRefusedAndAFacePassesAndIsUploaded() throws Exception {
        MainActivity form = openFaceForm();
        FileUploadControl facePhoto = (FileUploadControl) form.controlsById.get(82), live = (FileUploadControl) form.controlsById.get(83);
        facePhoto.faceScanHelper.pictureCallback.onPictureTaken(photo(), null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("No Face Detected", ShadowToast.getTextOfLatestToast());
        Shutter.picture = photo();
        form.container.findViewWithTag("imageButton83").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Liveness check failed, try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", live.getUploadedPath());

        Shutter.picture = Files.readAllBytes(Paths.get("stubs/standin/data/faces/241_17/E241.png"));
        facePhoto.faceScanHelper.pictureCallback.onPictureTaken(Shutter.picture, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNotNull(facePhoto.faceScanHelper.capturedImageView.getDrawable());
        form.container.findViewWithTag("imageButton83").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new java.io.File(live.getUploadedPath()).length() > 0);

        byte[] accepted = Files.readAllBytes(Paths.get(facePhoto.getUploadedPath())); // the app removes a sent file
        int before = TestServer.get().uploadedRecordCount();
        Screens.tap(form, 84);
        FormEngineTest.waitLong("the record", () -> TestServer.get().uploadedRecordCount() > before);
        String name = FormEngineTest.lastRecord().replaceAll(".*<CONTROL ID=\"82\" VALUE=\"([^\"]*)\".*", "$1");
        FormEngineTest.waitLong("the face photo", () -> TestServer.get().uploadedFiles().contains(name));
        try (java.io.InputStream received = new java.net.URL(System.getProperty("server.url") + "File_Handler?FILE=" + name).openStream()) {
            assertArrayEquals(accepted, received.readAllBytes());
        }
    }

    /** Native graphics: the control turns the frame upright, which the legacy shadows leave blank. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerModeEnrolsTheEmployeesFaceAndStoresThePhoto() throws Exception {
        MainActivity form = openFaceForm();
        FaceScanBean face = (FaceScanBean) form.controlsById.get(87);
        ((TextView) form.findViewById(85)).setText("Asha Rao");
        ((TextView) form.findViewById(86)).setText("E9001");
        face.takePhotoLayout.performClick();
        face.pictureCallback.onPictureTaken(photo(), face.camera);
        Screens.waitFor("the refusal", () -> "Sorry! Unable to detect face.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(face.isFaceAdded());
        assertTrue(TestServer.get().storedObjects().isEmpty());

        face.pictureCallback.onPictureTaken(Files.readAllBytes(Paths.get("stubs/standin/data/faces/241_17/E241.png")), face.camera);
        Screens.waitFor("the enrolment", face::isFaceAdded);
        assertEquals("Face has been added successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.get().indexedFaces("241_17").contains("E9001"));
        assertTrue(TestServer.get().storedObjects().contains("/YOUR_S3_BUCKET_2/241_17/E9001.jpg"));
    }
}
