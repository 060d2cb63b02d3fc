/*
 * Serves face-pose and liveness requests through a remote delegate stub. It converts frames into
 * ImageData, passes them to the native Livenessing library, and copies the results into response
 * objects. One process-wide instance is reached through getInstance. checkState must run first: it
 * unwraps the caller's Context, stores it, and loads four model assets into the native library
 * through initializeModels, and the per-frame methods rely on that stored context. Each frame call
 * rebuilds the metrics event from the request bundle and reports it once. release shuts down
 * metrics, frees the native state and drops the cached image converter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import huawei.Mliveness.DetectOptions;
import huawei.Mliveness.FaceInfo;
import huawei.Mliveness.ImageData;
import huawei.Mliveness.LivenessResult;
import huawei.Mliveness.Livenessing;
import huawei.Mliveness.MaskSwitch;

import java.io.IOException;
import java.io.InputStream;

public class LivenessDetectorService extends RemoteLiveDetectDelegate.Stub {

    /**
     * Set by initializeModels; used for metrics events and to create the image converter.
     */
    public Context context = null;
    public MetricsReporter logger = null;
    public MetricsEvent loggerConfig = null;
    /**
     * Created lazily on the first finished face result and cleared by release, so it is rebuilt
     * after release.
     */
    public ImageConverter imageEncoder;

    private LivenessDetectorService() {
    }

    public static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, which the JVM does once and with thread-safe
         * class initialization.
         */
        public static LivenessDetectorService instance = new LivenessDetectorService();

        public static LivenessDetectorService getInstance() {
            return InstanceHolder.instance;
        }
    }

    public static LivenessDetectorService getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public LivenessResponse analyzeFrame(FrameData framedata, RequestBundle requestBundle, float sensorVpitch, float sensorVroll) {
        // A null argument of either kind throws before any native call.
        if (requestBundle == null || framedata == null) {
            throw new IllegalArgumentException("Argument:frame must be mandatory");
        }
        long startTime = System.currentTimeMillis();

        ImageData imageData = toImageData(framedata);
        MaskSwitch ms = new MaskSwitch(requestBundle.switchMask, requestBundle.switchSunglass);
        LogUtil.debug("runDetectionPose", "switchMask: " + requestBundle.switchMask + " switchSunglass: " + requestBundle.switchSunglass);
        // Refreshed on every call, so the report below uses this caller's bundle.
        configureLogger(this.context, requestBundle.bundle);

        FaceInfo faceInfo = Livenessing.runDetectionPose(imageData, ms, sensorVpitch, sensorVroll);

        LivenessResponse livenessResponse = new LivenessResponse();
        livenessResponse.left = faceInfo.left;
        livenessResponse.top = faceInfo.top;
        livenessResponse.right = faceInfo.right;
        livenessResponse.bottom = faceInfo.bottom;
        livenessResponse.yaw = faceInfo.yaw;
        livenessResponse.pitch = faceInfo.pitch;
        livenessResponse.roll = faceInfo.roll;
        // Without image data in the result, width, height and rotation keep their default values.
        if (faceInfo.data != null) {
            livenessResponse.width = faceInfo.data.width;
            livenessResponse.height = faceInfo.data.height;
            livenessResponse.rotation = faceInfo.data.rotation;
        }
        livenessResponse.isMask = faceInfo.isMask;
        livenessResponse.isSunglass = faceInfo.isSunglass;
        livenessResponse.isCenter = faceInfo.isCenter;
        livenessResponse.faceRotation = faceInfo.faceRotation;

        LogUtil.info("TimeDelay", "face detection SO: " + (System.currentTimeMillis() - startTime));
        // Relies on configureLogger above having set both logger fields.
        this.logger.report(this.loggerConfig);
        return livenessResponse;
    }

    public final ImageData toImageData(FrameData framedata) {
        ImageData imageData = new ImageData();
        // A bitmap, when present, wins over the raw buffer and is converted to bytes at the frame
        // size.
        if (framedata.bitmap == null) {
            imageData.buffer = framedata.buffer;
        } else {
            imageData.buffer = BitmapUtils.toBytes(framedata.bitmap, framedata.width, framedata.height);
        }
        imageData.width = framedata.width;
        imageData.height = framedata.height;
        // Frame rotation is given in quarter turns; for example, 3 becomes 270 degrees.
        imageData.rotation = framedata.rotation * 90;
        return imageData;
    }

    public final void configureLogger(Context context, Bundle bundle) {
        this.logger = MetricsReporter.getInstance();
        this.loggerConfig = this.logger.newEvent(context, bundle).setModuleName("MLKitLivenessDetection").setApiName("MLKitLivenessDetection").setVersion("2.2.0.300");
    }

    public final byte[] readAssetBytes(Context context, String fileName) {
        int count;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // The buffer is sized by available() and filled with a single read call.
            byte[] buffer = new byte[inputStream.available()];
            count = inputStream.read(buffer);
            if (count > 0) {
                return buffer;
            }
        } catch (IOException e) {
            LogUtil.error("MLKitLivenessDetection", "load error with IOException.");
        } finally {
            if (inputStream != null) {
                IoUtils.closeQuietly(inputStream);
            }
        }
        // A read failure, a missing asset or zero bytes read all give an empty array instead of an
        // exception.
        return new byte[0];
    }


    public int initializeModels(Context context, RequestBundle requestBundle) {
        this.context = context;
        // Metrics are configured only when the request carries a bundle; otherwise logger keeps
        // any earlier value.
        if (requestBundle != null && requestBundle.bundle != null) {
            configureLogger(context, requestBundle.bundle);
        }

        long startTime = System.currentTimeMillis();

        byte[] landmark = readAssetBytes(this.context, "ml_liveness_landmark.ms");
        byte[] liveness = readAssetBytes(this.context,"ml_liveness.ms");
        byte[] pose = readAssetBytes(this.context,"ml_liveness_pose.ms");
        byte[] mask = readAssetBytes(this.context,"ml_mask_glass.ms");

        int result;
        LogUtil.info("MLKitLivenessDetection", "loadModels...");
        // The native result code is returned unchanged to the caller of checkState.
        result = Livenessing.initialize(landmark, liveness, pose, mask);

        LogUtil.info("TimeDelay", "loadModels: " + (System.currentTimeMillis() - startTime));
        LogUtil.info("MLKitLivenessDetection", "initialize...result:" + result);
        return result;
    }

    @Override
    public void release() throws RemoteException {
        MetricsReporter.getInstance().shutdown("MLKitLivenessDetection");

        LogUtil.info("MLKitLivenessDetection", "destroy...");

        Livenessing.release();
        // Dropping the converter makes detectLiveness build a new one against the current context.
        imageEncoder = null;
    }

    @Override
    public DetectResponse detectLiveness(FrameData framedata, RequestBundle requestBundle) {
        if (requestBundle == null || framedata == null) {
            throw new IllegalArgumentException("Argument:bundle and frame must be mandatory");
        }

        long startTime = System.currentTimeMillis();

        ImageData imageData = toImageData(framedata);
        DetectOptions detectOptions = new DetectOptions(requestBundle.detectOptions);
        configureLogger(this.context, requestBundle.bundle);

        LivenessResult livenessResult = Livenessing.runLivenessDectect(imageData, detectOptions);

        // Rotation in degrees from toImageData, kept for the image conversion below.
        int rotation = imageData.rotation;

        DetectResponse detectResponse = new DetectResponse();
        detectResponse.isEnd = livenessResult.isEnd;
        detectResponse.isLive = livenessResult.isLive;
        detectResponse.isBigFace = livenessResult.isBigFace;
        detectResponse.isPartFace = livenessResult.isPartFace;
        detectResponse.isFace = livenessResult.isFace;
        detectResponse.isSmallFace = livenessResult.isSmallFace;
        detectResponse.score = livenessResult.score;
        detectResponse.yaw = livenessResult.yaw;
        detectResponse.pitch = livenessResult.pitch;
        detectResponse.roll = livenessResult.roll;

        // Only a finished run that saw a face gets an encoded image; otherwise image stays unset.
        if (detectResponse.isEnd && detectResponse.isFace) {
            if (imageEncoder == null) {
                imageEncoder = new ImageConverter(context);
            }
            detectResponse.image = imageEncoder
                    .convert(
                            livenessResult.data.buffer,
                            livenessResult.data.width,
                            livenessResult.data.height,
                            livenessResult.data.height,
                            livenessResult.data.width,
                            rotation,
                            true, false, false);
        }

        LogUtil.info("TimeDelay", "liveness detection SO: " + (System.currentTimeMillis() - startTime));
        this.logger.report(this.loggerConfig);
        return detectResponse;
    }

    @Override
    public int checkState(WrappedObject resourceWrapper, RequestBundle requestBundle) {
        // The wrapper must hold a Context, or the cast throws a ClassCastException.
        Context context = (Context) RemoteObjectWrapper.unwrap(resourceWrapper);
        return initializeModels(context, requestBundle);
    }
}
