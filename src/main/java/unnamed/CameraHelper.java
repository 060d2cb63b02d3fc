package unnamed;

import android.hardware.Camera;

import io.fotoapparat.view.CameraView;

/** Drives the non-live face camera into a CameraView: start/stop the preview, switch between back and front. */
public class CameraHelper {
    public interface Listener { void onFrame(byte[] nv21, Camera camera); }

    private final CameraView view;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Listener listener;

    private CameraHelper(CameraView view) { this.view = view; }
    public static CameraHelper create(CameraView view) { return new CameraHelper(view); }

    public void start() {
        stop();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing != facing) continue;
            try {
                camera = Camera.open(i);
                if (view != null) camera.setPreviewDisplay(view.surface.getHolder());
                if (listener != null) camera.setPreviewCallback(listener::onFrame);
                camera.startPreview();
            } catch (Exception e) {
                ErrorLogger.log(e);
                stop();
            }
            return;
        }
    }

    public void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (camera != null) start();
    }

    public void setListener(Listener l) {
        listener = l;
        if (camera != null) camera.setPreviewCallback(l == null ? null : l::onFrame);
    }
}
