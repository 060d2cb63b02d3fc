/*
 * Bitmap transformation that delegates the pixel work to t93.c and bases identity on class alone:
 * every instance is equal, shares one fixed hash code and writes the same ID bytes into a
 * MessageDigest.
 */
package unnamed;

import android.graphics.Bitmap;

import java.security.MessageDigest;

public class CenterInsideTransformation extends nj {
    /**
     * Changing this string changes the bytes that b feeds into the digest.
     */
    public static final byte[] ID_BYTES =
            "com.bumptech.glide.load.resource.bitmap.CenterInside".getBytes(cc1.a_4);

    @Override
    public Bitmap c(kj pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        return t93.c(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterInsideTransformation;
    }

    @Override
    public int hashCode() {
        return -670243078;
    }

    @Override
    public void b(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

}
