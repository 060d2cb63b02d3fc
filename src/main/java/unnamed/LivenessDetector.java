/*
 * Wraps a shared remote liveness detector. getInstance caches one LivenessDetector per client name
 * and options in a static map and updates the options of a cached one; on each call it also
 * prepares and initializes the remote detector. detect and detectSparse normalize a frame, convert
 * it with convertFrame and put a fixed service-name entry into the client's bundle. They then pass
 * everything to the remote detector and copy the response into a LivenessResult2 or a one-entry
 * SparseArray. release frees the remote detector for the client's context.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class LivenessDetector extends VisionDetector<SparseResultItem> {
    public static final String TAG = "k";
    /**
     * Keyed by ClientKey.of(client name, options); within this class it is only read and written
     * inside getInstance under the class lock.
     */
    public static Map<ClientKey<DetectorOptions>, LivenessDetector> instances = new HashMap();
    public ClientContext client;
    public DetectorOptions options;

    public LivenessDetector(ClientContext clientContext, DetectorOptions detectorOptions) {
        this.client = clientContext;
        this.options = detectorOptions;
    }

    public static synchronized LivenessDetector getInstance(ClientContext clientContext, DetectorOptions detectorOptions) {
        LivenessDetector livenessDetector;
        synchronized (LivenessDetector.class) {
            LogUtil.info(TAG, "create");
            // Two clients with the same name and options share one detector, and the newest
            // options replace the stored ones.
            ClientKey key = ClientKey.of(clientContext.getName(), detectorOptions);
            LivenessDetector cached = instances.get(key);
            if (cached == null) {
                cached = new LivenessDetector(clientContext, detectorOptions);
                instances.put(key, cached);
            } else {
                cached.options = detectorOptions;
            }
            // Preparation and initialization run on every call, not only when a detector is
            // created. A negative initialize result is only logged, and the detector is still
            // returned.
            RemoteLivenessDetector.getInstance().prepare(clientContext.getContext());
            Bundle bundle = clientContext.getBundle();
            // The fixed service-name entry is put into the client's bundle before it is wrapped in
            // a RequestBundle.
            bundle.putString("com.huawei.hms.client.service.name:ml-computer-vision", "ml-computer-vision-livenessdetection:2.2.0.300");
            if (RemoteLivenessDetector.getInstance().initialize(new RequestBundle(bundle)) < 0) {
                LogUtil.warn(TAG, "Initial failed.");
            }
            livenessDetector = cached;
        }
        return livenessDetector;
    }

    public LivenessResult2 detect(VisionFrame frame) throws IllegalArgumentException {
        if (frame != null) {
            VisionFrame converted = frame.normalize(false, true);
            Bundle bundle = this.client.getBundle();
            bundle.putString("com.huawei.hms.client.service.name:ml-computer-vision", "ml-computer-vision-livenessdetection:2.2.0.300");
            RequestBundle request = new RequestBundle(bundle);
            // Only detect sends the options' primary and secondary values; detectSparse sends the
            // request without them.
            request.primaryOption = this.options.getPrimaryOption();
            request.secondaryOption = this.options.getSecondaryOption();
            // The screen scale factors are logged and passed to the remote detector with the
            // frame.
            float xScale = ScreenMetrics.getInstance().getXScale();
            float yScale = ScreenMetrics.getInstance().getYScale();
            LogUtil.info(TAG, "ScreenScaleData: xScale: " + xScale + " yScale: " + yScale);
            LivenessResponse response = RemoteLivenessDetector.getInstance().detect(this.client.getContext(), convertFrame(converted), request, xScale, yScale);
            // Fields are copied one by one, so a new response field needs its own line here.
            LivenessResult2 result2 = new LivenessResult2();
            result2.detectCode = response.detectCode;
            result2.faceInfo = response.faceInfo;
            result2.primaryScenesCode = response.primaryScenesCode;
            result2.mouthScenesCode = response.mouthScenesCode;
            result2.sex = response.sex;
            result2.age = response.age;
            result2.expression = response.expression;
            result2.glasses = response.glasses;
            result2.faceShape = response.faceShape;
            result2.emotion = response.emotion;
            result2.voice = response.voice;
            result2.humanPhysioInfo = response.humanPhysioInfo;
            result2.secondaryScenesCode = response.secondaryScenesCode;
            result2.environment = response.environment;
            return result2;
        }
        // A null frame throws instead of giving an empty result.
        throw new IllegalArgumentException("Missing frame.");
    }

    public void release() throws IOException {
        RemoteLivenessDetector.getInstance().release(this.client.getContext());
    }

    public SparseArray<SparseResultItem> detectSparse(VisionFrame frame) {
        if (frame != null) {
            VisionFrame converted = frame.normalize(false, true);
            SparseArray<SparseResultItem> sparseArray = new SparseArray<>();
            Bundle bundle = this.client.getBundle();
            bundle.putString("com.huawei.hms.client.service.name:ml-computer-vision", "ml-computer-vision-livenessdetection:2.2.0.300");
            RequestBundle request = new RequestBundle(bundle);
            DetectResponse response = RemoteLivenessDetector.getInstance().detectSparse(this.client.getContext(), convertFrame(converted), request);
            // The single result is stored at key 0.
            sparseArray.put(0, new SparseResultItem.Builder().setLandmark(response.landmark).setAlignmentEye(response.alignmentEye).setTextureLong(response.textureLong).setTextureScore(response.textureScore).setAlignmentScale(response.alignmentScale).setTextureRGB(response.textureRGB).setEllipseLong(response.ellipseLong).setEllipseShort(response.ellipseShort).build());
            return sparseArray;
        }
        throw new IllegalArgumentException("Missing frame.");
    }

    /**
     * Copies the frame's size, rotation, format and image into FrameData. When a byte buffer
     * exists, its backing array is shared rather than copied. ByteBuffer.array() throws for
     * buffers with no accessible array, such as direct or read-only buffers.
     */
    public final FrameData convertFrame(VisionFrame frame) {
        VisionFrame.InputImageConfig config = frame.getConfig();
        FrameData frameData = new FrameData(frame.getByteBuffer() != null ? frame.getByteBuffer().array() : null, config.getWidth(), config.getHeight(), config.getRotation(), config.getFormat(), frame.getImage());
        frameData.width = config.getWidth();
        frameData.height = config.getHeight();
        frameData.format = config.getFormat();
        frameData.rotation = config.getRotation();
        ByteBuffer buffer = frame.getByteBuffer();
        if (buffer != null) {
            frameData.data = buffer.array();
        }
        if (frame.getImage() == null) {
            frameData.image = null;
        } else {
            frameData.image = frame.getImage();
        }
        return frameData;
    }
}
