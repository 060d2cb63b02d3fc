// Stand-in for the Huawei HMS ML liveness SDK (not served). The ML model is not rebuilt: startDetect takes one photo with
// the camera and counts it as live when the face detection stand-in (ML Kit's) finds exactly one face in it.
package com.huawei.hms.mlsdk.livenessdetection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.graphics.SurfaceTexture;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;

public class MLLivenessCapture {
    public static final int CAMERA_NO_PERMISSION = 11401, CAMERA_START_FAILED = 11402, USER_CANCEL = 11403, DETECT_FAILED = 11404;
    public interface Callback {
        void onSuccess(MLLivenessCaptureResult result);
        void onFailure(int errorCode);
    }
    private static final MLLivenessCapture instance = new MLLivenessCapture();
    public static MLLivenessCapture getInstance() { return instance; }

    public void startDetect(Activity activity, Callback callback) {
        if (activity.checkSelfPermission(android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            callback.onFailure(CAMERA_NO_PERMISSION);
            return;
        }
        Camera camera;
        try {
            camera = Camera.open(frontCameraId());
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
            callback.onFailure(CAMERA_START_FAILED);
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            cam.release();
            Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (b == null) { callback.onFailure(DETECT_FAILED); return; }
            int faces = FaceDetection.getClient().process(InputImage.fromBitmap(b, 0)).getResult().size();
            callback.onSuccess(new MLLivenessCaptureResult(b, faces == 1, faces == 1 ? 1f : 0f));
        });
    }

    private static int frontCameraId() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return 0;
    }
}
