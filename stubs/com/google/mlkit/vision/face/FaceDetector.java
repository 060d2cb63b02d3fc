// Stand-in for ML Kit face detection (not served). No face model: by the Rekognition stand-in's own rule (StandInServer.sig),
// a picture whose 16x16 grid of mean brightness is even has no face, any other one face: the whole picture.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class FaceDetector {
    private final FaceDetectorOptions options;
    FaceDetector(FaceDetectorOptions options) { this.options = options; }

    public Task<List<Face>> process(InputImage image) {
        try {
            Bitmap b = image.getBitmapInternal();
            int w = b.getWidth(), h = b.getHeight();
            int[] px = new int[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            List<Face> faces = new ArrayList<>();
            boolean turned = image.getRotationDegrees() % 180 != 0;
            if (StandInServer.sig(px, w, h).length > 0) faces.add(new Face(new Rect(0, 0, turned ? h : w, turned ? w : h)));
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public void close() { }
}
