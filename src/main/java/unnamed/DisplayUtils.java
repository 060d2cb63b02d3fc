package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/** Screen rotation and the matching camera display orientation. */
public class DisplayUtils {
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
    public static int getCameraDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
    }
    public static int getCameraOrientation(int degrees, int cameraId) { return getCameraDisplayOrientation(degrees, cameraId); }
}
