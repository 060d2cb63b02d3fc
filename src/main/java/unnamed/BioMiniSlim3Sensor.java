/*
 * Drives a BioMini Slim 3 fingerprint sensor through a request/reply protocol on R. Each request
 * is a 512-byte hr3 header, and each reply must echo that header's fields. A capture starts in i,
 * which goes through startCaptureInternal to startCaptureWorkers. Those seed backgroundImage from
 * a first frame, then start either the timed CaptureWorker with FrameOutputWorker or the
 * finger-detecting CaptureLoop with FrameProcessor. The producer thread reads a normal and an
 * advanced frame each iteration into a one-slot FrameQueue. The consumer rebuilds the background,
 * preprocesses the frame and reports it through E, keeping the result in outputImage. The flags
 * and backgroundImage are plain fields shared by these threads; only queue offer and poll run
 * under a lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.suprema.android.BioMiniJni;
import com.suprema.devices.BioMiniJniCommon;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class BioMiniSlim3Sensor extends qi {

    public final String deviceName = "BioMini Slim 3";
    public final String usbPermissionAction = "com.suprema.USB_PERMISSION";

    /**
     * All frame buffers hold one byte per pixel, so every buffer in this class is imageWidth times
     * imageHeight bytes.
     */
    public final int imageWidth = 400;
    public final int imageHeight = 500;
    public final int rawImageSize = imageWidth * imageHeight;  //200000
    public final int imageBufferSize = rawImageSize;
    public final int modeOff = 0;
    public final int modeOn = 1;
    /**
     * Hand-off between the producer thread (CaptureWorker or CaptureLoop) and its consumer thread.
     */
    public FrameQueue frameQueue;
    /**
     * Set by i before any thread starts, and cleared when the producer thread ends or
     * startCaptureWorkers fails. i refuses a second capture while it is set, and FrameProcessor
     * exits once it is false and the queue is empty.
     */
    public boolean capturing = false;
    /**
     * Checked by CaptureLoop before each frame; cleared by resetCaptureFlags, or by CaptureLoop
     * itself after a finger frame.
     */
    public boolean captureLoopRunning = false;
    public boolean processorRunning = false;
    /**
     * Checked by CaptureWorker after queuing each frame; cleared by resetCaptureFlags.
     */
    public boolean workerRunning = false;
    /**
     * Keeps FrameOutputWorker polling; CaptureWorker clears it after stopping the device.
     */
    public boolean outputWorkerRunning = false;
    /**
     * Background passed to every GetPreprocessedImage call. It is seeded in startCaptureWorkers,
     * then overwritten by SynthBGGet on the consumer thread for each dequeued frame.
     */
    public byte[] backgroundImage = new byte[imageBufferSize];
    /**
     * Last delivered image, which e() returns by reference. It is longer than rawImageSize, and
     * only its first rawImageSize bytes are ever written.
     */
    public byte[] outputImage = new byte[204096];

    /**
     * Stored by i so the consumer threads can pass each processed image to E.
     */
    public as3 captureCallback;
    public final byte[] tempBuffer = new byte[imageBufferSize];
    public long lastCaptureTimeMs;

    public BioMiniSlim3Sensor() {
        frameQueue = new FrameQueue();
        // With one slot, offerFrame drops an unread frame before adding the new one, so a slow
        // consumer skips ahead to the newest frame.
        frameQueue.setCapacity(1);
    }

    @Override
    public int b(int modeOn) {
        this.x.a = deviceName;
        this.x.b = "N/A";
        this.x.d = this.y;
        this.x.e = e21.n.BIOMINI_SLIM3;

        this.ensureFactoryModeOff();

        return 1;
    }

    @Override
    public boolean E(as3 captureCallback, byte[] imageData, int width, int height, boolean extra) {
        if (captureCallback == null) return false;

        e21.e captureResult = new e21.e(extra);
        Bitmap bitmap = null;
        if (this.A != null && this.A.b) {
            bitmap = mt3.a(imageData, width, height);
        }

        e21.p captureFrame = null;
        if (this.A != null && (this.A.c.a || this.A.d)) {
            captureFrame = this.J();
        }

        if (!captureCallback.c(this, this.A, bitmap, captureFrame, captureResult)) {
            captureCallback.a(this, captureResult);
        }
        return true;
    }

    /**
     * Does nothing without R. getDeviceMode gives the START code whenever reply byte 6 is not
     * modeOn, and only then is the STOP command sent through setFactoryMode(modeOn).
     */
    public final void ensureFactoryModeOff() {
        if (R != null) {
            int currentMode = this.getDeviceMode();
            int factoryStartCode = yt3.CDT_START_FACTORY_MODE.e();
            yt3.CDT_START_FACTORY_MODE.e();
            if (currentMode == factoryStartCode) {
                this.setFactoryMode(modeOn);
            }
        }
    }

    /**
     * Sends a device-control request and reads one 512-byte reply after a 100 ms pause. Returns -1
     * with no reply, -2 when the reply does not echo b, c and d, and -3 for a nonzero status e.
     * Otherwise it returns the STOP code when reply byte 6 equals modeOn, and the START code for
     * any other byte.
     */
    public final int getDeviceMode() {
        hr3 commandHeader = new hr3();
        commandHeader.a = 0;
        commandHeader.b = cs3.PAC_CMD.e();
        commandHeader.c = yq3.CMT_DEVICE_CTRL.e();
        commandHeader.d = ot3.CDT_GET_DEV_MODE.e();

        byte[] commandBytes = commandHeader.d(512);
        R.j(commandBytes, 512, 1000);
        SystemClock.sleep(100);

        byte[] responseBytes = R.t(512);
        hr3 responseHeader = new hr3();
        if (responseBytes != null) {
            responseHeader.b(responseBytes);
            // A valid reply carries the command's b field XORed with 0xFFFFFF80, plus identical c
            // and d. Every request method in this class applies this same check.
            if (commandHeader.b != (responseHeader.b ^ 0xFFFFFF80) || commandHeader.c != responseHeader.c || commandHeader.d != responseHeader.d) {
                return -2;
            }

            int status = responseHeader.e;
            if (status != 0) return -3;

            byte modeByte = responseBytes[6];
            return modeByte == modeOn ? yt3.CDT_STOP_FACTORY_MODE.e() : yt3.CDT_START_FACTORY_MODE.e();
        }

        return -1;
    }

    /**
     * Sent by startCaptureWorkers before it reads any frame. Returns the reply status e, -2 on an
     * echo mismatch, or -1 when no non-empty reply arrives.
     */
    public final int startCaptureLoop() {
        hr3 commandHeader = new hr3();
        commandHeader.a = 0;
        commandHeader.b = cs3.PAC_CMD.e();
        commandHeader.c = yq3.CMT_CAPTURE.e();
        commandHeader.d = ot3.CCT_LOOP.e();

        byte[] commandBytes = commandHeader.d(512);
        R.j(commandBytes, 512, 1000);

        byte[] responseBytes = R.t(512);
        hr3 responseHeader = new hr3();
        if (responseBytes != null && responseBytes.length > 0) {
            responseHeader.b(responseBytes);
            if (commandHeader.b != (responseHeader.b ^ 0xFFFFFF80) || commandHeader.c != responseHeader.c || commandHeader.d != responseHeader.d) {
                return -2;
            }

            return responseHeader.e;
        }

        return -1;
    }

    /**
     * Called by CaptureWorker and CaptureLoop when their loops exit; returns the same codes as
     * startCaptureLoop.
     */
    public final int stopCapture() {
        hr3 commandHeader = new hr3();
        commandHeader.a = 0;
        commandHeader.b = cs3.PAC_CMD.e();
        commandHeader.c = yq3.CMT_CAPTURE.e();
        commandHeader.d = ot3.CCT_STOP.e();

        byte[] commandBytes = commandHeader.d(512);
        R.j(commandBytes, 512, 1000);

        byte[] responseBytes = R.t(512);
        hr3 responseHeader = new hr3();
        if (responseBytes != null && responseBytes.length > 0) {
            responseHeader.b(responseBytes);
            if (commandHeader.b != (responseHeader.b ^ 0xFFFFFF80) || commandHeader.c != responseHeader.c || commandHeader.d != responseHeader.d) {
                return -2;
            }

            return responseHeader.e;
        }

        return -1;
    }

    /**
     * Requests one frame of frameType and copies the reply's descriptor into frameInfo. It then
     * reads f.a payload bytes into frameData, which must hold at least that many. Returns -1 with
     * no reply, -2 on an echo mismatch, -3 for a nonzero status, otherwise 0.
     */
    public int receiveFrame(int frameType, byte[] frameData, hr3.b frameInfo) {
        hr3 commandHeader = new hr3();
        commandHeader.a = 0;
        commandHeader.b = cs3.PAC_CMD.e();
        commandHeader.c = yq3.CMT_RECEIVE_DATA.e();
        // The frame type goes into the high byte and the bulk-image code into the low byte; for
        // example, frameType 2 gives 0x0200 OR the low byte of that code.
        commandHeader.d = (frameType << 8) & 0xFF00 | yt3.DBI_MDR_BULK_IMAGE.e() & 0x00FF;

        byte[] commandBytes = commandHeader.d(512);
        // Written with R.o, while the other requests use R.j with a timeout.
        R.o(commandBytes, 512);

        byte[] responseBytes = R.t(512);
        if (responseBytes != null) {
            hr3 responseHeader = new hr3();
            responseHeader.b(responseBytes);

            if (commandHeader.b != (responseHeader.b ^ 0xFFFFFF80) || commandHeader.c != responseHeader.c || commandHeader.d != responseHeader.d) {
                return -2;
            }

            int status = responseHeader.e;
            if (status != 0) return -3;

            // Copies field by field, including both elements of d.a, so frameInfo gets the values
            // rather than responseHeader's objects.
            frameInfo.a = responseHeader.f.a;
            frameInfo.b = responseHeader.f.b;
            frameInfo.c = responseHeader.f.c;

            frameInfo.d.a[0] = responseHeader.f.d.a[0];
            frameInfo.d.a[1] = responseHeader.f.d.a[1];
            frameInfo.d.b = responseHeader.f.d.b;
            frameInfo.d.c = responseHeader.f.d.c;
            frameInfo.d.d = responseHeader.f.d.d;
            frameInfo.d.e = responseHeader.f.d.e;
            frameInfo.d.f = responseHeader.f.d.f;
            frameInfo.d.g = responseHeader.f.d.g;
            frameInfo.d.h = responseHeader.f.d.h;
            frameInfo.d.i = responseHeader.f.d.i;
            frameInfo.e = responseHeader.f.e;

            // If readData is null, the method still returns 0 and frameData keeps its earlier
            // contents.
            byte[] readData = R.q(responseHeader.f.a, 1000);
            if (readData != null) {
                System.arraycopy(readData, 0, frameData, 0, responseHeader.f.a);
            }

            return 0;
        }

        return -1;
    }

    /**
     * Reads the normal frame into the caller's buffer, then the advanced frame into a local buffer
     * that is not kept. The result is the normal read's nonzero status, or else the advanced
     * read's status.
     */
    public int receiveNormalOrAdvanced(byte[] normalBuffer, hr3.b normalInfo) {
        int status = this.receiveFrame(yt3.MDR_FRAME_TYPE_N.e(), normalBuffer, normalInfo);
        if (status != 0) return status;

        hr3.b advancedInfo = new hr3().new b();
        byte[] advancedBuffer = new byte[imageBufferSize];
        return this.receiveFrame(yt3.MDR_FRAME_TYPE_A.e(), advancedBuffer, advancedInfo);
    }

    /**
     * Clears G, which CaptureLoop sets on finger detection and e() checks, then starts the
     * finger-detecting path (mode 1). A -1 from startCaptureWorkers only resets capturing; OK is
     * returned on every path.
     */
    public e21.d startCaptureInternal(e21.b params, as3 callback) {
        capturing = true;
        G = false;
        if (startCaptureWorkers(1) == -1) {
            capturing = false;
        }
        return e21.d.OK;
    }

    /**
     * Starts the device capture and seeds backgroundImage from its first frame, then starts the
     * producer thread for the mode. modeOff (0) runs CaptureWorker, modeOn (1) runs CaptureLoop,
     * and any other value starts nothing. Returns -1 when the first read fails, otherwise 1.
     */
    public final int startCaptureWorkers(int mode) {
        lastCaptureTimeMs = System.currentTimeMillis();
        // Drops frames left over from an earlier capture, so the new consumer does not process
        // them.
        frameQueue.clear();

        byte[] normalBuffer = new byte[imageBufferSize];
        hr3.b normalInfo = new hr3().new b();
        this.startCaptureLoop();
        int status = this.receiveNormalOrAdvanced(normalBuffer, normalInfo);

        sh1.d("[BM] " + "SynthBG_Update( ) - pre");
        // Seeds the synthesized background with the first normal frame, passing the descriptor's b
        // and c fields. This happens before the status check below.
        BioMiniJniCommon.SynthBGUpdate(normalBuffer, normalInfo.b, normalInfo.c);
        sh1.d("[BM] " + "SynthBG_Update( )");

        if (status != 0) return -1;

        // When d.h of the first frame is 1, backgroundImage is compensated against a copy of that
        // frame; otherwise the frame itself becomes the background.
        if (normalInfo.d.h == 1) {
            byte[] compensatedBuffer = new byte[imageBufferSize];
            BioMiniJni.BKCompensateSelf2D(Arrays.copyOf(normalBuffer,rawImageSize), backgroundImage, compensatedBuffer, imageWidth, imageHeight);
            System.arraycopy(compensatedBuffer, 0, backgroundImage, 0, rawImageSize);
        } else {
            System.arraycopy(normalBuffer, 0, backgroundImage, 0, rawImageSize);
        }

        if (modeOff == mode) {
            new Thread(new CaptureWorker()).start();
        }

        if (modeOn == mode) {
            new Thread(new CaptureLoop()).start();
        }

        return modeOn;
    }

    /**
     * Only modeOn sends anything: the STOP command goes out with a 5000 ms timeout, and the reply
     * is read after 1000 ms. That path returns the reply status e, -2 on an echo mismatch, or -1
     * with no reply. modeOff only fills d and returns -1, as does any other value.
     */
    public final int setFactoryMode(int mode) {
        hr3 commandHeader = new hr3();
        commandHeader.a = 0;
        commandHeader.b = cs3.PAC_CMD.e();
        commandHeader.c = yq3.CMT_DEVICE_CTRL.e();

        if (mode == modeOff) {
            commandHeader.d = yt3.CDT_START_FACTORY_MODE.e();
        }

        if (mode == modeOn) {
            commandHeader.d = yt3.CDT_STOP_FACTORY_MODE.e();

            byte[] commandBytes = commandHeader.d(512);
            R.j(commandBytes, 512, 5000);
            SystemClock.sleep(1000);

            byte[] responseBytes = R.t(512);
            hr3 responseHeader = new hr3();
            if (responseBytes != null) {
                responseHeader.b(responseBytes);

                if (commandHeader.b != (responseHeader.b ^ 0xFFFFFF80) || commandHeader.c != responseHeader.c || commandHeader.d != responseHeader.d) {
                    return -2;
                }

                return responseHeader.e;
            }
        }

        return -1;
    }

    /**
     * Asks both producer loops to stop: CaptureLoop checks captureLoopRunning before reading a
     * frame, and CaptureWorker checks workerRunning after queuing one. The producers themselves
     * then stop the device and clear capturing.
     */
    public e21.d resetCaptureFlags() {
        captureLoopRunning = false;
        workerRunning = false;
        return e21.d.OK;
    }

    @Override
    public int m() {
        return imageWidth;
    }

    @Override
    public int k() {
        return imageHeight;
    }

    @Override
    public int c() {
        return rawImageSize;
    }

    @Override
    public boolean h() {
        return capturing;
    }

    @Override
    public boolean i(e21.b params, as3 callback, boolean async) {
        if (this.capturing) {
            callback.b(callback, e21.d.ERR_CAPTURE_RUNNING.l(), "Capture is running.");
            return false;
        }
        this.capturing = true;

        this.A = params;
        captureCallback = callback;

        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startCaptureInternal(params, callback);
                }
            }).start();
            return true;
        } else {
            return this.startCaptureInternal(params, callback) == e21.d.OK;
        }
    }

    @Override
    public synchronized void v() {
        this.notify();
    }

    @Override
    public int n() {
        return resetCaptureFlags().l();
    }

    @Override
    public byte[] e() {
        if (!this.G) {
            z = e21.d.ERR_NOT_CAPTURED;
            return null;
        }
        return outputImage;
    }

    @Override
    public boolean x() {
        this.z = e21.d.ERR_NOT_SUPPORTED;
        return false;
    }

    @Override
    public boolean w() {
        this.z = e21.d.ERR_NOT_SUPPORTED;
        return false;
    }

    @Override
    public int r(e21.b params, as3 callback) {
        this.z = e21.d.ERR_NOT_SUPPORTED;
        return this.z.l();
    }

    /**
     * Consumer for CaptureWorker. It runs until outputWorkerRunning is cleared and reports every
     * dequeued frame through E, not only finger frames.
     */
    public class FrameOutputWorker implements Runnable {
        @Override
        public void run() {
            outputWorkerRunning = true;
            byte[] previousImage = new byte[imageBufferSize];
            boolean firstFrameProcessed = false;
            CapturedFrame dequeuedFrame = null;

            while (outputWorkerRunning) {
                if (frameQueue == null) {
                    break;
                }

                // While the queue is empty, the loop checks again at once, with no wait or sleep.
                if (frameQueue.isEmpty()) {
                    continue;
                }

                synchronized (frameQueue) {
                    dequeuedFrame = frameQueue.pollFrame();
                }

                if (dequeuedFrame == null) {
                    continue;
                }

                // Adds this frame to the synthesized background, then writes the current
                // background into backgroundImage for the preprocessing below.
                BioMiniJniCommon.SynthBGUpdate(dequeuedFrame.normalImage, imageWidth, imageHeight);
                int[] widthOut = new int[1];
                int[] heightOut = new int[1];
                BioMiniJniCommon.SynthBGGet(backgroundImage, widthOut, heightOut);
                sh1.d("[BM] SynthBGGet(" + widthOut[0] + " x " + heightOut[0] + ")");

                int correlationResult;
                // The first frame is compared with itself because there is no earlier frame yet;
                // after that, previousImage holds the frame before this one.
                if (!firstFrameProcessed) {
                    int matchScore = 60;
                    correlationResult = BioMiniJni.CheckCorrelation(dequeuedFrame.normalImage, dequeuedFrame.normalImage, matchScore);
                } else {
                    int matchScore = 60;
                    correlationResult = BioMiniJni.CheckCorrelation(previousImage, dequeuedFrame.normalImage, matchScore);
                }

                System.arraycopy(dequeuedFrame.normalImage, 0, previousImage, 0, imageBufferSize);

                byte[] outputBuffer = new byte[imageBufferSize];

                // Finger frames that correlate with the previous one (result 1) combine the normal
                // and advanced images. Other finger frames pass the normal image twice. Frames
                // without a finger use zero for the first four numeric arguments.
                if(dequeuedFrame.fingerOn && correlationResult == 1) {
                    BioMiniJni.GetPreprocessedImage(
                            backgroundImage,
                            dequeuedFrame.normalImage,
                            dequeuedFrame.advancedImage,
                            outputBuffer,
                            1.0f, 0.4f, 0.03f, 1, 0, 200, 64);
                } else {
                    if (dequeuedFrame.fingerOn) {
                        BioMiniJni.GetPreprocessedImage(
                                backgroundImage,
                                dequeuedFrame.normalImage,
                                dequeuedFrame.normalImage,
                                outputBuffer,
                                1.0f, 0.4f, 0.03f, 1, 0, 200, 64);
                    } else {
                        BioMiniJni.GetPreprocessedImage(
                                backgroundImage,
                                dequeuedFrame.normalImage,
                                dequeuedFrame.normalImage,
                                outputBuffer,
                                0.0f, 0.0f, 0.0f, 0, 0, 200, 64);
                    }
                }

                dequeuedFrame.processedTimeMs = System.currentTimeMillis();

                E(captureCallback, outputBuffer, imageWidth, imageHeight, true);
                // The copy happens after E, so outputImage still holds the previous image while
                // the callback runs. normalImage is rawImageSize bytes, which fits in outputImage.
                System.arraycopy(outputBuffer, 0, outputImage, 0, dequeuedFrame.normalImage.length);

                firstFrameProcessed = true;
            }
        }
    }

    // Inner class definitions
    public class CaptureWorker implements Runnable {
        /**
         * Timed producer. It starts its consumer first, then reads a normal and an advanced frame
         * each iteration and queues them. It stops when a read fails, workerRunning is cleared, or
         * H milliseconds have passed since the start; the last frame is queued before the limit
         * check ends the loop.
         */
        @Override
        public void run() {
            FrameOutputWorker frameOutputWorker = new FrameOutputWorker();
            new Thread(frameOutputWorker).start();

            workerRunning = true;
            long startTimeMs = System.currentTimeMillis();
            int frameIndex = 0;

            while (true) {
                byte[] normalBuffer = new byte[imageBufferSize];
                hr3.b normalInfo = new hr3().new b();
                byte[] advancedBuffer = new byte[imageBufferSize];
                hr3.b advancedInfo = new hr3().new b();

                CapturedFrame frame = new CapturedFrame();
                frame.index = frameIndex++;
                frame.startTimeMs = System.currentTimeMillis();

                if (receiveFrame(yt3.MDR_FRAME_TYPE_N.e(), normalBuffer, normalInfo) != 0) {
                    break;
                }

                frame.normalCaptureTimeMs = System.currentTimeMillis();

                if (receiveFrame(yt3.MDR_FRAME_TYPE_A.e(), advancedBuffer, advancedInfo) != 0) {
                    break;
                }

                frame.advancedCaptureTimeMs = System.currentTimeMillis();

                int captureStatus = normalInfo.d.h;

                frame.normalImage = normalBuffer;
                frame.normalResult = normalInfo;
                frame.advancedImage = advancedBuffer;
                frame.advancedResult = advancedInfo;

                // Offered under the queue's lock, matching the consumer's poll. With capacity 1,
                // an unread frame is dropped here.
                synchronized (frameQueue) {
                    frameQueue.offerFrame(frame);
                }

                long currentTimeMs = System.currentTimeMillis();
                if (!workerRunning || currentTimeMs - startTimeMs >= H) {
                    break;
                }
            }

            // Every break leads here: the device capture is stopped, the output worker is told to
            // end, and capturing is cleared so i accepts a new capture.
            stopCapture();
            outputWorkerRunning = false;
            capturing = false;
        }
    }

    /**
     * Consumer for CaptureLoop. It processes every frame so the background keeps updating, and
     * stops at the first frame marked fingerOn, which is the only one passed to E.
     */
    public class FrameProcessor implements Runnable {
        @Override
        public void run() {
            processorRunning = true;
            byte[] previousImage = new byte[imageBufferSize];
            boolean firstFrameProcessed = false;
            CapturedFrame dequeuedFrame = null;
            byte[] outputBuffer = null;

            while (true) {
                // Returns without delivering anything when stopped, when the queue is gone, or
                // when capture has ended with nothing left to process.
                if (!processorRunning) {
                    return;
                }

                if (frameQueue == null) {
                    return;
                }

                if (frameQueue.isEmpty()) {
                    // The queue is checked again together with capturing, so a frame queued just
                    // before capturing was cleared is still processed.
                    if (!capturing && frameQueue.isEmpty()) {
                        processorRunning = false;
                        return;
                    }
                    continue;
                }

                synchronized (frameQueue) {
                    dequeuedFrame = frameQueue.pollFrame();
                }

                if (dequeuedFrame == null) {
                    continue;
                }

                sh1.d("[BM] FingerOn : " + dequeuedFrame.fingerOn);

                BioMiniJniCommon.SynthBGUpdate(dequeuedFrame.normalImage, imageWidth, imageHeight);
                int[] widthOut = new int[1];
                int[] heightOut = new int[1];
                BioMiniJniCommon.SynthBGGet(backgroundImage, widthOut, heightOut);
                sh1.d("[BM] SynthBGGet(" + widthOut[0] + " x " + heightOut[0] + ")");

                int correlationResult;
                if (!firstFrameProcessed) {
                    int matchScore = 60;
                    correlationResult = BioMiniJni.CheckCorrelation(dequeuedFrame.normalImage, dequeuedFrame.normalImage, matchScore);
                } else {
                    int matchScore = 60;
                    correlationResult = BioMiniJni.CheckCorrelation(previousImage, dequeuedFrame.normalImage, matchScore);
                }

                System.arraycopy(dequeuedFrame.normalImage, 0, previousImage, 0, imageBufferSize);

                outputBuffer = new byte[imageBufferSize];

                if(dequeuedFrame.fingerOn && correlationResult == 1) {
                    BioMiniJni.GetPreprocessedImage(
                            backgroundImage,
                            dequeuedFrame.normalImage,
                            dequeuedFrame.advancedImage,
                            outputBuffer,
                            1.0f, 0.4f, 0.03f, 1, 0, 200, 64);
                } else {
                    if (dequeuedFrame.fingerOn) {
                        BioMiniJni.GetPreprocessedImage(
                                backgroundImage,
                                dequeuedFrame.normalImage,
                                dequeuedFrame.normalImage,
                                outputBuffer,
                                1.0f, 0.4f, 0.03f, 1, 0, 200, 64);
                    } else {
                        BioMiniJni.GetPreprocessedImage(
                                backgroundImage,
                                dequeuedFrame.normalImage,
                                dequeuedFrame.normalImage,
                                outputBuffer,
                                0.0f, 0.0f, 0.0f, 0, 0, 200, 64);
                    }
                }

                dequeuedFrame.processedTimeMs = System.currentTimeMillis();

                // CaptureLoop stops right after queuing a finger frame, so nothing newer can
                // replace that frame in the one-slot queue.
                if (dequeuedFrame.fingerOn) {
                    break;
                }

                firstFrameProcessed = true;
            }

            // only the frame with the finger placed is delivered
            E(captureCallback, outputBuffer, imageWidth, imageHeight, true);
            System.arraycopy(outputBuffer, 0, outputImage, 0, dequeuedFrame.normalImage.length);
            processorRunning = false;
        }
    }

    public class CaptureLoop implements Runnable {
        /**
         * Counts frames whose normalInfo.d.h is above 1. It starts at 0 for each capture because
         * startCaptureWorkers creates a new CaptureLoop.
         */
        public int frameCounter = 0;
        public int lastSeq = 0;
        /**
         * Indexed by L, so L must lie in 0..7; the chosen entry plus 2 is the count that
         * frameCounter must exceed.
         */
        public int[] skipLevels = {5, 4, 4, 3, 3, 3, 2, 2};
        public int[] qualityThresholds = {200, 180, 160, 140, 120, 100, 80, 60};

        @Override
        public void run() {
            captureLoopRunning = true;
            FrameProcessor frameProcessor = new FrameProcessor();
            new Thread(frameProcessor).start();
            int frameIndex = 0;

            while (true) {
                if (!captureLoopRunning) {
                    break;
                }

                byte[] normalBuffer = new byte[imageBufferSize];
                hr3.b normalInfo = new hr3().new b();
                byte[] advancedBuffer = new byte[imageBufferSize];
                hr3.b advancedInfo = new hr3().new b();

                CapturedFrame frame = new CapturedFrame();
                frame.index = frameIndex++;
                frame.startTimeMs = System.currentTimeMillis();

                if (receiveFrame(yt3.MDR_FRAME_TYPE_N.e(), normalBuffer, normalInfo) != 0) {
                    break;
                }

                frame.normalCaptureTimeMs = System.currentTimeMillis();

                if (receiveFrame(yt3.MDR_FRAME_TYPE_A.e(), advancedBuffer, advancedInfo) != 0) {
                    break;
                }

                frame.advancedCaptureTimeMs = System.currentTimeMillis();

                int captureStatus = normalInfo.d.h;

                // Once the count passes 2, a low d.h no longer resets it. For example, d.h of 2,
                // 2, 2, 0 gives counts 1, 2, 3, 3, while 2, 2, 0 gives 1, 2, 0.
                if (captureStatus > 1) {
                    frameCounter++;
                } else if (frameCounter <= 2) {
                    frameCounter = 0;
                }

                // The frame counts as a finger only while this value is below 990.
                int qualityScore = advancedInfo.d.e;

                frame.normalImage = normalBuffer;
                frame.normalResult = normalInfo;
                frame.advancedImage = advancedBuffer;
                frame.advancedResult = advancedInfo;

                int seqFilter = advancedInfo.d.i;
                boolean frameValid = (seqFilter == 1);

                // decide whether the finger is placed on the sensor
                int skipThreshold = skipLevels[L] + 2;
                // Example: with L = 0 the threshold is 5 + 2 = 7, so frameCounter must reach 8,
                // and advancedInfo.d.i must also be 1. With L = 7 the threshold is 4, so a count
                // of 5 is enough.
                boolean isFingerOn = (frameCounter > skipThreshold) &&
                                  (qualityScore < 990) &&
                                  frameValid;

                // A finger frame sets G, which e() checks, and ends this loop after the frame is
                // queued.
                if (isFingerOn) {
                    frame.fingerOn = true;
                    G = true;
                    captureLoopRunning = false;
                } else {
                    frame.fingerOn = false;
                }

                synchronized (frameQueue) {
                    frameQueue.offerFrame(frame);
                }
            }

            // Reached after a finger frame, a failed read or resetCaptureFlags. Clearing capturing
            // lets FrameProcessor exit once the queue is empty, and lets i accept a new capture.
            stopCapture();
            capturing = false;
        }
    }

    /**
     * Holds one producer iteration: both frames, their descriptors, and timestamps from
     * System.currentTimeMillis. fingerOn is set only by CaptureLoop.
     */
    public class CapturedFrame {
        public int index;
        public long startTimeMs;
        public long normalCaptureTimeMs;
        public long advancedCaptureTimeMs;
        public long processedTimeMs;
        public byte[] normalImage;
        public hr3.b normalResult;
        public byte[] advancedImage;
        public hr3.b advancedResult;
        public boolean fingerOn = false;
    }

    /**
     * Bounded FIFO of frames with no locking of its own. Both sides wrap offerFrame and pollFrame
     * in synchronized(frameQueue), while isEmpty is called without it.
     */
    public class FrameQueue {
        public int capacity = 10;
        public Queue<CapturedFrame> frames = new LinkedList<>();

        public void clear() {
            frames.clear();
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public void offerFrame(CapturedFrame frame) {
            // Drops the oldest frames until there is room. capacity must be at least 1: at 0 the
            // condition stays true on an empty queue, and offerFrame never returns.
            while (frames.size() >= capacity) {
                frames.poll();
            }
            frames.offer(frame);
        }

        public boolean isEmpty() {
            return frames.isEmpty();
        }

        /**
         * Returns null when the queue is empty; both consumers treat that as no frame and poll
         * again.
         */
        public CapturedFrame pollFrame() {
            return frames.poll();
        }
    }
}
