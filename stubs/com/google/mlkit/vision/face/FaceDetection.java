// Stand-in for ML Kit face detection (not served): detectors that tell a face from an even picture.
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient() { return new FaceDetector(new FaceDetectorOptions.Builder().build()); }
    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }
}
