/*
 * Runs camera preview frames through a face detector and a liveness check on this Handler's looper
 * thread, and reports progress and the final result to a separate result handler. onFrameReceived
 * posts each frame as a decode message unless an analysis is in progress or low-power mode drops
 * it. handleMessage wraps the bytes as an NV21 FrameImage and checks the face with isFaceValid
 * while fewer than two frames have passed. It then runs the sparse liveness pass and, on a live
 * result, rotates the result bitmap and sends it on. A delayed message switches to low-power mode
 * after 20 seconds without a valid face, and a quit message releases the detector and stops the
 * looper.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.List;

public class LivenessHandler extends Handler {
    public static final String TAG = "d";
    /**
     * Receives the start, detection-info and success messages; it is a different handler from this
     * one, so the UI side never runs detection.
     */
    public final Handler resultHandler;
    /**
     * Cleared only by the quit message; while false, decode messages are ignored.
     */
    public volatile boolean  running = true;
    /**
     * Set while handleMessage analyzes a frame so that onFrameReceived, called on another thread,
     * stops posting frames; volatile for that cross-thread read.
     */
    public volatile boolean  analyzing = false;
    public CameraPreviewProvider cameraConfig;
    /**
     * Set by the low-power timeout message and cleared whenever a valid face is found.
     */
    public volatile boolean lowPowerMode = false;
    /**
     * Cycles 0, 1, 2 in low-power mode so that one frame in three reaches the analyzer.
     */
    public int lowPowerSkipCount = 0;
    /**
     * Counts frames accepted by the face check; once it reaches 2, later frames skip the check.
     */
    public int frameCount = 0;
    /**
     * Limits how many live results may be discarded because the face re-check failed.
     */
    public int retryCount = 0;
    /**
     * Face data from the most recent valid frame, used to rotate the final bitmap.
     */
    public FaceInfo2 lastFaceInfo;

    public LivenessFaceDetector faceDetector;

    public DetectorConfig detectionConfig;
    public DetectorConfigManager configManager;
    /**
     * Each flag makes its one-time start message or start-time log fire only once per handler.
     */
    public boolean timingStarted, faceDetectStarted, livenessStarted;
    public long startTime, endTime;

    /**
     * Builds the detector options from the shared config, so mode, classification and landmark
     * settings must be set before this handler is created; also arms the low-power timer.
     */
    public LivenessHandler(Context context, Handler resultHandler, CameraPreviewProvider cameraConfig) {
        this.resultHandler = resultHandler;
        this.cameraConfig = cameraConfig;

        configManager = DetectorConfigManager.getInstance();
        detectionConfig = configManager.getConfig();
        DetectorOptions detectorOptions = new DetectorOptions.Builder()
                .setMode(detectionConfig.getMode())
                .setClassificationEnabled(detectionConfig.isClassificationEnabled())
                .setLandmarkEnabled(detectionConfig.isLandmarkEnabled())
                .build();
        faceDetector = FaceDetectorFactory.getInstance().createDetector(detectorOptions);
        scheduleLowPower();
    }

    /**
     * Removing the pending timeout first means repeated calls push the deadline back instead of
     * stacking messages, so low-power mode starts 20000 ms after the last call.
     */
    public final void scheduleLowPower(){
        int msgId = LivenessMessages.mlkit_liveness_decode_low_power;
        removeMessages(msgId);
        Message msg = obtainMessage(msgId, null);
        sendMessageDelayed(msg, 20000);
    }

    /**
     * With low-power mode on, the count goes 0 to 1 to 2 over two skipped frames, and the third
     * frame passes and resets it.
     */
    public void onFrameReceived(final byte[] data) {

        if(lowPowerMode){
            LogUtil.debug("cost", " LowPower mode");
            if(lowPowerSkipCount != 2){
                lowPowerSkipCount++;
                LogUtil.debug("cost", "LowPower mode Skip");
                return;
            }
            lowPowerSkipCount = 0;
        }
        // Frames arriving during an analysis are dropped; if several are queued, the first one
        // handled removes the rest.
        if(!analyzing) {
            LogUtil.debug("cost", "ReceiveFrame  Send Message to analyzer");
            obtainMessage(LivenessMessages.mlkit_liveness_decode, data).sendToTarget();
        }

    }

    /**
     * Sends the face-detect start message once, then runs detect on the image; obtainMessage here
     * only builds the message, and sendMessage on resultHandler retargets it to that handler.
     */
    public final boolean isFaceValid(FrameImage image){
        if(!faceDetectStarted){
            faceDetectStarted = true;
            Message msg = obtainMessage(LivenessMessages.mlkit_liveness_start_detect_face, null);

            resultHandler.sendMessage(msg);
        }
        /**
         * 获取人脸检测时间start
         */
        long analyzeFaceStart = System.currentTimeMillis();
        FaceInfo2 faceInfo = faceDetector.detect(image);
        /**
         * 获取人脸检测时间end
         */
        long analyzeFaceEnd = System.currentTimeMillis();
        LogUtil.info("TimeDelay", StringUtils2
                .builder("analyze Face:")
                .append(analyzeFaceEnd - analyzeFaceStart).toString());
        LogUtil.info("faceInfo", faceInfo.toString());
        // Each failure cause is reported with an Integer obj: 1 for no face, 2 for a spoof signal,
        // 3 for a mask signal.
        if(!faceInfo.faceDetected){
            Message msgFail = obtainMessage(LivenessMessages.mlkit_liveness_upload_detect_info, 1);
            resultHandler.sendMessage(msgFail);
        }
        // The report is sent even when the config ignores this signal; with classification
        // disabled, a spoof signal still posts 2 but does not fail the result.
        if(faceInfo.hasSpoofSignal){
            Message msgFail1 = obtainMessage(LivenessMessages.mlkit_liveness_upload_detect_info, 2);
            resultHandler.sendMessage(msgFail1);
        }
        if(faceInfo.hasMaskSignal){
            Message msgFail2 = obtainMessage(LivenessMessages.mlkit_liveness_upload_detect_info, 3);
            resultHandler.sendMessage(msgFail2);
        }

        boolean result = faceInfo.faceDetected;

        // Both flags reject spoof or mask, classification alone rejects spoof, landmarks alone
        // reject mask, and neither flag accepts any detected face.
        if(result){
            if(detectionConfig.isClassificationEnabled() && detectionConfig.isLandmarkEnabled()){
                result = !faceInfo.hasSpoofSignal && !faceInfo.hasMaskSignal;

            }else if(detectionConfig.isClassificationEnabled()){
                result = !faceInfo.hasSpoofSignal;

            }else if(detectionConfig.isLandmarkEnabled()){
                result = !faceInfo.hasMaskSignal;

            }
        }

        // A valid face leaves low-power mode and restarts the 20 s timer; the first one also fixes
        // startTime for the whole-process timing.
        if(result){
            lastFaceInfo = faceInfo;
            lowPowerMode = false;
            if(!timingStarted){
                timingStarted = true;
                startTime = analyzeFaceStart;
                LogUtil.info("TimeDelay",
                        StringUtils2.builder("LivenessDetection StartTime: ").append(startTime).toString());
                LogUtil.info("TimeDelay",
                        "LivenessDetection quality: " + (System.currentTimeMillis() - startTime));
            }
            scheduleLowPower();
        }
        return result;
    }
    @Override
    public void handleMessage(Message msg) {
        // Decoding runs only while running, but the quit and low-power messages below are handled
        // regardless.
        if (running) {
            if (msg.what == LivenessMessages.mlkit_liveness_decode) {
                removeMessages(LivenessMessages.mlkit_liveness_decode);
                if(msg.obj instanceof byte[]) {
                    Point size = cameraConfig.getPreviewSize();
                    // Uses camera id 1 when more than one camera exists, else 0, and maps its
                    // orientation in degrees to quarter turns, for example 270 to 3; any other
                    // value maps to 0.
                    int camId = Camera.getNumberOfCameras() > 1 ? 1 : 0;
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(camId, info);
                    int rotate = info.orientation;
                    int rotation;
                    switch (rotate) {
                        case 90:
                            rotation = 1;
                            break;
                        case 180:
                            rotation = 2;
                            break;
                        case 270:
                            rotation = 3;
                            break;
                        case 0:
                        default:
                            rotation = 0;
                    }

                    // The bytes are read as NV21 at the preview size from cameraConfig, so the
                    // preview must use that format and size.
                    FrameImage image = FrameImage.fromBytes((byte[])msg.obj,
                            new FrameImage.InputImageConfig.Builder()
                                    .setFormat(ImageFormat.NV21)
                                    .setWidth(size.x)
                                    .setHeight(size.y)
                                    .setRotation(rotation)
                                    .build());
                    analyzing = true;
                    // Short-circuits once frameCount reaches 2: frames one and two call
                    // isFaceValid, and later frames go straight to the liveness pass; frames that
                    // fail the check do not raise the count.
                    boolean faceValid = frameCount >= 2 || isFaceValid(image);
                    if(faceValid){
                        frameCount++;
                        try{
                            // The liveness start message goes out when the second accepted frame
                            // brings frameCount to 2.
                            if(!livenessStarted && frameCount >=2 ){
                                livenessStarted = true;
                                Message start = obtainMessage(LivenessMessages.mlkit_liveness_start_detect_liveness, null);

                                resultHandler.sendMessage(start);
                            }
                            /**
                             * 获取活体检测时间start
                             */
                            long analyzeLSStart = System.currentTimeMillis();
                            List<?> faceInfos = faceDetector.detectSparse(image);
                            // The first element of detectSparse's list is taken as the liveness
                            // result.
                            LivenessResult2 livenessResult = (LivenessResult2) faceInfos.get(0);
                            if (null != resultHandler && livenessResult != null && livenessResult.isLive()) {
                                // A live result triggers a fresh face check; a failure discards
                                // the result up to two times, after which a live result succeeds
                                // even if the check still fails.
                                if(!isFaceValid(image) && retryCount < 2){
                                    retryCount++;
                                }else {
                                    LogUtil.info(TAG, "XXXDetect Liveness success, Liveness Success:");
                                    endTime = System.currentTimeMillis();
                                    LogUtil.info("TimeDelay",
                                            "analyze LivenessDetection: " + (endTime - analyzeLSStart));
                                    LogUtil.info("TimeDelay",
                                            "LivenessDetection EndTime: " + endTime);
                                    LogUtil.info("TimeDelay",
                                            "one whole process detect time: " + (endTime - startTime));
                                    // 结束。发消息给resultHandler
                                    removeMessages(LivenessMessages.mlkit_liveness_decode);
                                    Message message = Message.obtain();

                                    Bitmap bitmap = livenessResult.getBitmap();

                                    if(lastFaceInfo == null){
                                        LogUtil.info(TAG, "lastFaceInfo is null");
                                    }else{
                                        // rotation 270 gives 360 minus angle and rotation 90 gives
                                        // 180 minus angle; any other value leaves 0, so rotation
                                        // 90 with angle 10 rotates the bitmap 170 degrees.
                                        float faceRotation = lastFaceInfo.rotation;
                                        float angle = lastFaceInfo.angle;
                                        float rotateAngle = 0;
                                        if(Math.abs(270 - faceRotation) == 0){
                                            rotateAngle = 360 - angle;
                                        }else if(Math.abs(90 - faceRotation) == 0){
                                            rotateAngle = 180 - angle;
                                        }
                                        if(bitmap != null){
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(rotateAngle);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                    bitmap.getHeight(),
                                                    matrix, true);
                                        }
                                    }
                                    // Runs on both branches, so when lastFaceInfo is null the
                                    // bitmap is sent unrotated.
                                    livenessResult.setBitmap(bitmap);
                                    message.obj = livenessResult;
                                    message.what = LivenessMessages.mlkit_liveness_decode_succeeded;
                                    resultHandler.sendMessage(message);
                                    removeMessages(LivenessMessages.mlkit_liveness_decode);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from detection is logged and the frame
                            // dropped; analyzing is still cleared below.
                            LogUtil.error(TAG,
                                    StringUtils2.builder("localAnalyzer IllegalArgumentException:")
                                    .append(e.getMessage()).toString());
                        }
                    }


                    // Clearing this lets onFrameReceived post frames again.
                    analyzing = false;
                }
                removeMessages(LivenessMessages.mlkit_liveness_decode);
            }
        }
        // Releases the detector, quits the current thread's looper (this handler's, when called
        // from handleMessage) and clears all pending messages; running false stops later decodes.
        if (msg.what == LivenessMessages.mlkit_liveness_quit) {
            try {
                faceDetector.release();
            } catch (IOException e) {
                LogUtil.error(TAG, StringUtils2
                        .builder("Detector stop failed for IOException e = ").append(e.getMessage()).toString());
            }
            Looper.myLooper().quit();
            running = false;
            removeCallbacksAndMessages(null);
        }
        if(msg.what == LivenessMessages.mlkit_liveness_decode_low_power){
            LogUtil.debug(TAG, "mlkit Liveness Decode Enter LowPower");
            lowPowerMode = true;
        }
    }
}
