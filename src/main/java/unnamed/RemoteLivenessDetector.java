/*
 * A process-wide singleton that lazily initializes the liveness models through
 * LivenessDetectorService and forwards detection calls to it. Every public method is synchronized
 * on the instance, so initialization, detection and release never overlap. Each detect call first
 * initializes if needed and returns an empty response when that fails; it logs and swallows any
 * exception from the service and returns the default response. detachContext tears the models down
 * and clears the flag, so the next detection initializes again.
 */
package unnamed;

import android.content.Context;

/**
 * 活体检测
 * 
 */

public class RemoteLivenessDetector {


    /**
     * True after initialize gets 0 from the service; only detachContext clears it.
     */
    public boolean initialized = false;

    /**
     * Holder class: the instance is created on the first getInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        static final RemoteLivenessDetector instance = new RemoteLivenessDetector();
    }

    public static RemoteLivenessDetector getInstance() {
        return InstanceHolder.instance;
    }

    private RemoteLivenessDetector() {
    }

    public synchronized void attachContext(Context context) {
    }

    /**
     * Detect liveness and return detect result
     *
     * @param detectData FrameData
     */
    public synchronized LivenessResponse detectLiveness(Context context, FrameData detectData, RequestBundle bundle,
            float rotateDegree, float zoom) {
        LivenessResponse response = new LivenessResponse();

        // initialize already sets the flag on success; this assignment repeats it.
        if (!this.initialized && initialize(bundle) >= 0) {
            this.initialized = true;
        }

        // Initialization is retried on each detect call until it succeeds.
        if (!this.initialized) {
            return response;
        }

        try {
            response = LivenessDetectorService.getInstance().detectLiveness(detectData, bundle, rotateDegree, zoom);
            return response;
        } catch (Exception e) {
            LogUtil.error("remoteOnDeviceLivenessDetection", "detect Exception e: " + e);
        }
        return response;
    }

    /**
     * Runs the dynamic detection on a frame and returns its result.
     */
    public synchronized DetectResponse detectDynamic(Context context, FrameData detectData, RequestBundle bundle) {
        DetectResponse response = new DetectResponse();

        if (!this.initialized && initialize(bundle) >= 0) {
            this.initialized = true;
        }

        if (!this.initialized) {
            return response;
        }

        try {
            LogUtil.info("remoteOnDeviceLivenessDetection", "detect IS_REMOVED_DYNAMIC is true");
            response = LivenessDetectorService.getInstance().detectDynamic(detectData, bundle);
            return response;
        } catch (Exception e) {
            LogUtil.error("remoteOnDeviceLivenessDetection", "detect Exception e: " + e);
        }
        return response;
    }

    public synchronized void detachContext(Context context) {
        if (initialized) {
            releaseDetector();
            initialized = false;
        }
    }

    /**
     * Does not clear initialized; detachContext does that after calling it.
     */
    public synchronized void releaseDetector() {
        try {
            LivenessDetectorService.getInstance().destroy();
        } catch (Exception e) {
            LogUtil.error("remoteOnDeviceLivenessDetection", "destroy Exception e: " + e);
        }
    }

    /**
     * Initialize
     *
     * @param bundle RequestBundle
     * @return 0 on success, -1 otherwise
     */
    public synchronized int initialize(RequestBundle bundle) {
        LogUtil.info("remoteOnDeviceLivenessDetection", "initial IS_REMOVED_DYNAMIC is true");
        try {
            // Uses the application context from ClientContext, not the context passed to the
            // detect methods.
            int ret = LivenessDetectorService.getInstance().initializeModels(ClientContext.getInstance().getAppContext(), bundle);
            // Any non-zero service result maps to -1, so callers see only 0 or -1.
            if (ret == 0) {
                this.initialized = true;
                return ret;
            }
            return -1;
        } catch (Exception e) {
            LogUtil.error("remoteOnDeviceLivenessDetection", "initialize Exception e: " + e);
            return -1;
        }
    }

}
