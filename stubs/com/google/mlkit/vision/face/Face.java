// Stand-in for ML Kit face detection (not served): a detected face.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect box;
    public Face(Rect box) { this.box = box; }
    public Rect getBoundingBox() { return box; }
}
