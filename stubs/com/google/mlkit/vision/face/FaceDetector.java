// Stand-in for ML Kit face detection (not served): finds faces with the platform's android.media.FaceDetector.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int MAX_FACES = 10;
    private final FaceDetectorOptions options;
    FaceDetector(FaceDetectorOptions options) { this.options = options; }

    public Task<List<Face>> process(InputImage image) {
        try {
            Bitmap src = image.getBitmapInternal();
            Matrix m = new Matrix();
            m.postRotate(image.getRotationDegrees());
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            Bitmap rgb = rotated.copy(Bitmap.Config.RGB_565, false);
            if (rgb.getWidth() % 2 == 1) rgb = Bitmap.createBitmap(rgb, 0, 0, rgb.getWidth() - 1, rgb.getHeight());
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
            int n = new android.media.FaceDetector(rgb.getWidth(), rgb.getHeight(), MAX_FACES).findFaces(rgb, found);
            List<Face> faces = new ArrayList<>();
            PointF mid = new PointF();
            for (int i = 0; i < n; i++) {
                found[i].getMidPoint(mid);
                int r = (int) found[i].eyesDistance();
                faces.add(new Face(new Rect((int) mid.x - r, (int) mid.y - r, (int) mid.x + r, (int) mid.y + 2 * r)));
            }
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
