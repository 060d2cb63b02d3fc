/*
 * Null-tolerant equality and hash helpers for arrays, where a null array counts as empty, plus a
 * helper that clones one message's extension into another. For object and byte-array arrays,
 * equality skips null elements. The matching hashCode overloads skip nulls too, so any two arrays
 * equal under these rules also hash alike.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class ArrayUtil {

    /**
     * Both charsets must exist on every Java platform, so these lookups do not fail when the class
     * loads.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    public static final Object LOCK = new Object();

    public static boolean equals(int[] a, int[] b) {
        // When a has elements, a null b makes Arrays.equals return false.
        if (a == null || a.length == 0) {
            return b == null || b.length == 0;
        } else {
            return Arrays.equals(a, b);
        }
    }

    public static boolean equals(long[] jArr, long[] jArr2) {
        if (jArr == null || jArr.length == 0) {
            return jArr2 == null || jArr2.length == 0;
        } else {
            return Arrays.equals(jArr, jArr2);
        }
    }

    /**
     * Compares only the non-null elements, in order. For example, {null, "x"} vs {"x"}: i skips to
     * 1, "x" matches "x", then both run out, so the result is true. {"x"} vs {"x", "y"} is false
     * because a runs out first.
     */
    public static boolean equals(Object[] objArr, Object[] objArr2) {
        int length = objArr == null ? 0 : objArr.length;
        int length2 = objArr2 == null ? 0 : objArr2.length;
        int i = 0;
        int i2 = 0;
        while (true) {
            // Each pass skips one null in a; b's nulls are skipped only once i rests on a non-null
            // element or the end.
            if (i < length && objArr[i] == null) {
                i++;
            } else {
                while (i2 < length2 && objArr2[i2] == null) {
                    i2++;
                }
                boolean z = i >= length;
                boolean z2 = i2 >= length2;
                if (z && z2) {
                    return true;
                }
                if (z != z2) {
                    return false;
                }
                // objArr[i] is non-null here, because neither side is exhausted and nulls were
                // skipped; its own equals decides.
                if (!objArr[i].equals(objArr2[i2])) {
                    return false;
                }
                i++;
                i2++;
            }
        }
    }

    public static int hashCode(int[] a) {
        // An empty array returns 0, not Arrays.hashCode's 1, so it hashes like null, matching
        // equals.
        return (a == null || a.length == 0) ? 0 : Arrays.hashCode(a);
    }

    public static int hashCode(long[] jArr) {
        return (jArr == null || jArr.length == 0) ? 0 : Arrays.hashCode(jArr);
    }

    /**
     * Folds only non-null elements with multiplier 31 from 0, so {null, x} and {x} hash alike and
     * an all-null array gives 0. The int arithmetic wraps on overflow.
     */
    public static int hashCode(Object[] objArr) {
        int length = objArr == null ? 0 : objArr.length;
        int r = 0;
        for (int i = 0; i < length; i++) {
            if (objArr[i] != null) {
                r = (r * 31) + objArr[i].hashCode();
            }
        }
        return r;
    }


    /**
     * Hashes each non-null inner array by content, agreeing with equals(byte[][]).
     */
    public static int hashCode(byte[][] bArr) {
        int length = bArr == null ? 0 : bArr.length;
        int r = 0;
        for (int i = 0; i < length; i++) {
            if (bArr[i] != null) {
                r = (r * 31) + Arrays.hashCode(bArr[i]);
            }
        }
        return r;
    }


    /**
     * Clones only when the source has an extension; otherwise the target's current extension is
     * left as it is. A failing clone propagates CloneNotSupportedException.
     */
    public static void copyExtension(final ExtendableMessage largerMessage,
            final ExtendableMessage smallerMessage) throws CloneNotSupportedException {
    	
        if (largerMessage.extension != null) {
            smallerMessage.extension = (Extension) largerMessage.extension.clone();
        }
    }

    /**
     * Same null-skipping walk as the Object[] overload, but inner arrays compare by content, so
     * {null, {1, 2}} equals {{1, 2}}.
     */
    public static boolean equals(byte[][] bArr, byte[][] bArr2) {
        int length = bArr == null ? 0 : bArr.length;
        int length2 = bArr2 == null ? 0 : bArr2.length;
        int i = 0;
        int i2 = 0;
        while (true) {
            if (i < length && bArr[i] == null) {
                i++;
            } else {
                while (i2 < length2 && bArr2[i2] == null) {
                    i2++;
                }
                boolean z = i >= length;
                boolean z2 = i2 >= length2;
                if (z && z2) {
                    return true;
                }
                if (z != z2) {
                    return false;
                }
                if (!Arrays.equals(bArr[i], bArr2[i2])) {
                    return false;
                }
                i++;
                i2++;
            }
        }
    }
}
