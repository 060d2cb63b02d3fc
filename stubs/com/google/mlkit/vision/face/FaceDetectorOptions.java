// Stand-in for ML Kit face detection (not served): detector options.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public final int performanceMode, landmarkMode, classificationMode;
    FaceDetectorOptions(Builder b) { performanceMode = b.performance; landmarkMode = b.landmark; classificationMode = b.classification; }
    public static class Builder {
        int performance = 1, landmark = 1, classification = 1;
        public Builder setPerformanceMode(int m) { performance = m; return this; }
        public Builder setLandmarkMode(int m) { landmark = m; return this; }
        public Builder setClassificationMode(int m) { classification = m; return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(this); }
    }
}
