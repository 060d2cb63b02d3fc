/*
 * Adapts the wrapped camera implementation object to CameraSource by forwarding listener
 * registration, state and timestamp calls to it unchanged, while rotation never consults it.
 */
package unnamed;

public final class CameraImplWrapper implements CameraSource {
    public final androidx.camera.core.impl.a cameraImpl;

    public CameraImplWrapper(androidx.camera.core.impl.a cameraImpl) {
        this.cameraImpl = cameraImpl;
    }

    @Override
    public void addSessionListener(CameraCallbacks.Listener listener) {
        cameraImpl.a(listener);
    }

    @Override
    public CameraState getCameraState() {
        return cameraImpl.b();
    }

    @Override
    public long getTimestamp() {
        return cameraImpl.c();
    }

    @Override
    public int getRotationDegrees() {
        // Always reports 0 degrees, whatever state the wrapped object is in.
        return 0;
    }
}
