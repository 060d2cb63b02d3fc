// Stand-in for ML Kit face detection (not served). No face model: as the Rekognition stand-in decides, a picture whose
// 16x16 grid of mean brightness is even (spread under 4 levels) has no face, any other one face: the whole picture.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private final FaceDetectorOptions options;
    FaceDetector(FaceDetectorOptions options) { this.options = options; }

    public Task<List<Face>> process(InputImage image) {
        try {
            Bitmap b = image.getBitmapInternal();
            int w = b.getWidth(), h = b.getHeight();
            int[] px = new int[w * h], n = new int[256];
            b.getPixels(px, 0, w, 0, 0, w, h);
            double[] v = new double[256];
            for (int i = 0; i < px.length; i++) {
                int p = px[i], k = i / w * 16 / h * 16 + i % w * 16 / w;
                v[k] += 0.299 * (p >> 16 & 255) + 0.587 * (p >> 8 & 255) + 0.114 * (p & 255);
                n[k]++;
            }
            double mean = 0, spread = 0;
            for (int k = 0; k < 256; k++) mean += (v[k] /= Math.max(1, n[k])) / 256;
            for (int k = 0; k < 256; k++) spread += (v[k] - mean) * (v[k] - mean) / 256;
            List<Face> faces = new ArrayList<>();
            boolean turned = image.getRotationDegrees() % 180 != 0;
            if (Math.sqrt(spread) >= 4) faces.add(new Face(new Rect(0, 0, turned ? h : w, turned ? w : h)));
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
