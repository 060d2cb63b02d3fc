/*
 * Maps camera image-format codes and rotation angles: three YUV formats pass through unchanged,
 * any other format yields 0, and right angles become quarter turns, so 270 gives 3.
 */
package unnamed;

import android.graphics.ImageFormat;

public class CameraUtils {
  public static int mapImageFormat(int cameraCompatFormat) {
    switch (cameraCompatFormat) {
      case ImageFormat.YUV_420_888:
        return ImageFormat.YUV_420_888;
      case ImageFormat.NV21:
        return ImageFormat.NV21;
      case ImageFormat.YV12:
        return ImageFormat.YV12;
      default:
        return 0;
    }
  }

  public static int degreesToQuarterTurns(int degrees) {
    switch (degrees) {
      case 0:
        return 0;
      case 90:
        return 1;
      case 180:
        return 2;
      case 270:
        return 3;
      default:
        // Any other angle, including 360 or -90, throws.
        throw new IllegalArgumentException("Invalid rotation: " + degrees);
    }
  }
}
