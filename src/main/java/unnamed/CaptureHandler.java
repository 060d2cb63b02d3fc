/*
 * Runs on the main looper and coordinates a camera preview with a background decode thread that
 * analyses frames for liveness. createDecodeThread builds the thread with this handler as its
 * reply target and must run before start, which starts the thread, hooks preview frames to it and
 * begins preview and autofocus. Results come back as messages: a success notifies the listener and
 * shuts everything down, a failure requests the next preview frame so the loop continues, and
 * stage or info messages are passed to the listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CaptureHandler extends Handler {
    public static final String TAG = "a";

    public final LivenessTaskListener listener;
    /**
     * Held weakly; createDecodeThread passes whatever the reference yields, which is null once the
     * context has been collected.
     */
    public final WeakReference<Context> contextRef;
    public DecodeThread decodeThread;
    public final CameraController camera;
    public CameraPreviewProvider decoderConfig;

    public CaptureHandler(Context context, CameraController targetCamera, LivenessTaskListener taskListener) {
        super(Looper.getMainLooper());
        this.camera = targetCamera;
        this.contextRef = new WeakReference<>(context);
        listener = taskListener;

        decoderConfig = new CameraPreviewProvider(context, targetCamera);
    }

    /**
     * If createDecodeThread was not called, decodeThread is null: no thread starts and the preview
     * callback receives null.
     */
    public void start() {
        // 启动解码线程
        if (decodeThread != null && !decodeThread.isAlive()) {
            LogUtil.info(TAG, "StartDecodeThread");
            // isAlive is also false for a thread that has already finished, so a second run
            // reaches Thread.start again; the IllegalThreadStateException it throws is caught and
            // logged instead of propagating.
            try {
                decodeThread.start();
            } catch (IllegalThreadStateException e) {
                LogUtil.error(TAG, "DecodeThread start IllegalThreadStateException");
            }
        }
        LogUtil.info(TAG, "CaptureActivityHandler init ");
        camera.setPreviewCallback(new PreviewFrameCallback(decodeThread));
        LogUtil.info(TAG, "startPreviewAndDecode");
        camera.startPreview();
        // Requests the first frame; later frames are requested from handleMessage after each
        // failed decode.
        camera.requestPreviewFrame();
        camera.startAutoFocus(1000);
    }

    /**
     * Blocks the calling thread, normally the main thread, until join returns on the decode
     * thread.
     */
    public void quitSynchronously() {
        camera.stopPreview();

        if (decodeThread != null) {
            Handler decodeHandler = decodeThread.getHandler();
            if (decodeHandler != null) {
                if (decodeHandler instanceof DecodeHandler) {
                    if (decodeThread.isAlive()) {
                        // The quit message goes only to a live decode thread whose handler is a
                        // DecodeHandler; the join below runs in either case.
                        Message message = Message.obtain(decodeHandler, LivenessMessages.mlkit_liveness_quit);
                        message.sendToTarget();
                    }
                }
            }
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                LogUtil.error(TAG, "InterruptedException e = " + e.getMessage());
            }
        }
        // Drops result messages still queued on this handler so no detection callback arrives
        // after shutdown; removeCallbacksAndMessages(null) then clears everything else.
        removeMessages(LivenessMessages.mlkit_liveness_decode_succeeded);
        removeMessages(LivenessMessages.mlkit_liveness_decode_failed);
        removeCallbacksAndMessages(null);
    }

    public void createDecodeThread() {
        decodeThread = new DecodeThread(contextRef.get(), this);
        decodeThread.setPreviewProvider(decoderConfig);
    }

    @Override
    public void handleMessage(Message message) {
        /**
         * 检测成功
         */
        if (message.what == LivenessMessages.mlkit_liveness_decode_succeeded) {
            Object obj = message.obj;
            // quitSynchronously is reached only when a listener exists and the payload is a
            // LivenessResult2.
            if (null != this.listener && obj instanceof LivenessResult2) {
                this.listener.onDetectSucceeded((LivenessResult2)obj);
                quitSynchronously();
            }
        }
        if (message.what == LivenessMessages.mlkit_liveness_decode_failed) {
            // Asking for another frame before reporting keeps detection running after each
            // failure.
            camera.requestPreviewFrame();
            Object obj = message.obj;
            if (null != this.listener && obj instanceof String) {
                this.listener.onDetectFailed((String)obj);
            }
        }
        if (message.what == LivenessMessages.mlkit_liveness_start_detect_face) {
            if (null != this.listener) {
                Bundle bundle = new Bundle();
                this.listener.onStageChanged(1, bundle);
            }
        }
        if (message.what == LivenessMessages.mlkit_liveness_start_detect_liveness) {
            if (null != this.listener) {
                Bundle bundle = new Bundle();
                this.listener.onStageChanged(2, bundle);
            }
        }
        if (message.what == LivenessMessages.mlkit_liveness_upload_detect_info) {
            if (null != this.listener) {
                // The payload is cast to Integer and unboxed, so a null or non-Integer obj throws
                // here.
                this.listener.onDetectInfo((Integer) message.obj, new Bundle());
            }
        }
    }
}
