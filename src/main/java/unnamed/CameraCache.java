/*
 * Wraps a platform camera interface behind one object: it caches camera characteristics by id and
 * forwards listing, opening and availability-callback calls. The factory methods build the
 * PlatformCameraCompat through CameraCompatFactory, using either the main handler or a handler the
 * caller supplies; the constructor accepts any implementation directly. Only characteristics are
 * cached, in a map shared by all callers and guarded by synchronizing on the map itself.
 * AvailabilityCallbackWrapper relays system availability events onto a chosen executor until it is
 * disabled.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.ArrayMap;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CameraCache {

    /**
     * Operations the cache delegates to; every CameraCache instance method except getCamera passes
     * straight through to one of these.
     */
    public interface PlatformCameraCompat {
        
        @NonNull
        String[] getCameraIdList() throws CameraAccessExceptionCompat;

        
        @NonNull
        CameraCharacteristics getCameraCharacteristics(@NonNull String cameraId) throws CameraAccessExceptionCompat;

        
        void openCamera(@NonNull String cameraId, @NonNull Executor executor, @NonNull CameraDevice.StateCallback callback) throws CameraAccessExceptionCompat;

        
        void registerAvailabilityCallback(@NonNull Executor executor, @NonNull CameraManager.AvailabilityCallback callback);

        
        void unregisterAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback);
    }

    public final CameraCache.PlatformCameraCompat platformCompat;

    /**
     * Keyed by camera id; it starts with capacity four and grows as more ids are looked up. This
     * class touches it only inside synchronized (cameraCache).
     */
    public final Map<String, CharacteristicsCompat> cameraCache = new ArrayMap<>(4);

    
    public static CameraCache fromContext(@NonNull Context context) {
        return fromHandler(context, MainHandler.getMainHandler());
    }

    
    public static CameraCache fromHandler(@NonNull Context context, @NonNull Handler compatHandler) {
        PlatformCameraCompat wrapper = CameraCompatFactory.create(context, compatHandler);

        return new CameraCache(wrapper);
    }

    public CameraCache(@NonNull PlatformCameraCompat platformCameraCompat) {
        this.platformCompat = platformCameraCompat;
    }

    
    public String[] getCameraIdList() throws CameraAccessExceptionCompat {
        return platformCompat.getCameraIdList();
    }

    
    /**
     * Returns the cached wrapper for an id and queries the platform only on the first request. The
     * lookup, query and insert all happen under the map lock, so two threads asking for the same
     * id produce one entry.
     */
    public CharacteristicsCompat getCamera(@NonNull String cameraId) throws CameraAccessExceptionCompat {
        synchronized (cameraCache) {
            CharacteristicsCompat camera = cameraCache.get(cameraId);
            if (camera == null) {
                // A failed query leaves the map unchanged, so the next call for that id queries
                // the platform again.
                try {
                    camera = CharacteristicsCompat.wrap(platformCompat.getCameraCharacteristics(cameraId));
                    cameraCache.put(cameraId, camera);
                } catch (AssertionError e) {
                    // An AssertionError from the platform query is rethrown as a
                    // CameraAccessExceptionCompat with the original error as its cause, so callers
                    // handle one checked exception type.
                    throw new CameraAccessExceptionCompat(10002,
                            e.getMessage(), e);
                }
            }
            return camera;
        }
    }

    
    public void openCamera(@NonNull String cameraId, @NonNull Executor executor, @NonNull CameraDevice.StateCallback callback) throws CameraAccessExceptionCompat {
        platformCompat.openCamera(cameraId, executor, callback);
    }

    
    public void registerAvailabilityCallback(@NonNull final Executor executor,
                                             @NonNull final CameraManager.AvailabilityCallback callback) {
        platformCompat.registerAvailabilityCallback(executor, callback);
    }

    public void unregisterAvailabilityCallback(
            @NonNull final CameraManager.AvailabilityCallback callback) {
        platformCompat.unregisterAvailabilityCallback(callback);
    }

    /**
     * Forwards each availability event to the wrapped callback on the given executor until
     * disable() is called.
     */
    public static final class AvailabilityCallbackWrapper extends CameraManager.AvailabilityCallback {


        /**
         * Serializes the closed check with disable(), so once disable() returns no further event
         * is posted to the executor; runnables already posted still run.
         */
        public final Object lock = new Object();

        @GuardedBy("lock")
        public boolean closed = false;

        public final Executor executor;
        public final CameraManager.AvailabilityCallback callback;

        public AvailabilityCallbackWrapper(@NonNull Executor executor,
                                    @NonNull CameraManager.AvailabilityCallback callback) {
            this.executor = executor;
            this.callback = callback;
        }
        @Override
        public void onCameraAccessPrioritiesChanged() {
            synchronized (lock) {
                if (closed) {
                    return;
                }
                executor.execute(this::notifyPrioritiesChanged);
            }

        }
        private void notifyPrioritiesChanged() {
            // Delivered through CallbackCompat rather than by calling the callback's method
            // directly.
            CallbackCompat.notifyAccessPrioritiesChanged(callback);
        }

        @Override
        public void onCameraAvailable(@NonNull String cameraId) {
            synchronized (lock) {
                if (closed) {
                    return;
                }
                executor.execute(() -> notifyCameraAvailable(cameraId));
            }
        }

        private void notifyCameraAvailable(@NonNull String cameraId) {
            callback.onCameraAvailable(cameraId);
        }

        @Override
        public void onCameraUnavailable(@NonNull String cameraId) {
            synchronized (lock) {
                if (closed) {
                    return;
                }
                executor.execute(() -> notifyCameraUnavailable(cameraId));
            }
        }

        private void notifyCameraUnavailable(@NonNull String cameraId) {
            callback.onCameraUnavailable(cameraId);
        }

        /**
         * Nothing sets closed back to false, so a disabled wrapper stays silent for good.
         */
        public void disable() {
            synchronized (lock) {
                closed = true;
            }
        }
    }
}
