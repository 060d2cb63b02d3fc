/*
 * Hands out the face detector obtained from ML Kit's FaceDetectorImpl through a single static
 * call.
 */
package unnamed;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

public class FaceDetectorProvider {

    public static FaceDetector getFaceDetector(){
        return FaceDetectorImpl.y();
    }
}
