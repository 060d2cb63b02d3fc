// Stand-in for ML Kit (not served on Maven Central): an image handed to a detector.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;
    private InputImage(Bitmap b, int r) { bitmap = b; rotationDegrees = r; }
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) { return new InputImage(bitmap, rotationDegrees); }
    public Bitmap getBitmapInternal() { return bitmap; }
    public int getRotationDegrees() { return rotationDegrees; }
}
