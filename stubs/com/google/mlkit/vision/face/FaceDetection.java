// Stand-in for ML Kit face detection (not served): detectors backed by the platform's android.media.FaceDetector.
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient() { return new FaceDetector(new FaceDetectorOptions.Builder().build()); }
    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }
}
