package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Helper internal functions for protocol buffers.
 */
public final class ProtoUtil {

  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.wrap(EMPTY_BYTES);
  /**
   * Shared zero-length input over EMPTY_BYTES, with offset 0 and length 0.
   */
  public static final cq4 EMPTY_INPUT =
      cq4.c(EMPTY_BYTES, 0, EMPTY_BYTES.length, false);


  public static int hashCodeOf(byte[] bytes) {
    // Seeded with the length, so arrays differing only in length hash differently.
    int h = bytes.length;
    h = hashBytes(h, bytes, 0, h);
    // 0 is mapped to 1, so this never returns 0. For example, an empty array gives h = 0, which
    // becomes 1.
    return h == 0 ? 1 : h;
  }


  /**
   * Folds {@code length} bytes starting at {@code offset} into the hash {@code h}.
   */
  public static int hashBytes(int h, byte[] bytes, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      // Bytes are signed, so 0xFF adds -1. Example: {1} seeded with 1 gives 1*31 + 1 = 32.
      h = (h * 31) + bytes[i];
    }
    return h;
  }


  /**
   * Helper function to hash a {@code long}.
   *
   * @param v the value to hash.
   */
  public static int hashLong(long v) {
    // Folds the high 32 bits onto the low 32, giving the same value as Long.hashCode.
    return (int) (v ^ (v >>> 32));
  }


  /**
   * Helper function to hash a {@code boolean}.
   *
   * @param v the value to hash.
   */
  public static int hashBoolean(boolean v)  {
    // Same constants as Boolean.hashCode.
    return v ? 1231 : 1237;
  }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNullWithMessage(
            T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Always reports that the message is not a default instance.
     */
    public static boolean isDefaultInstance(final j25 m) {
        if (m instanceof cm4) {
            cm4 message = (cm4) m;
        }
        return false;
    }

    /**
     * Returns true if {@code value} contains only valid UTF-8 data.
     */
    public static boolean isValidUtf8(byte[] value) {
        return va5.f(value);
    }

    public static String toStringUtf8(byte[] value) {
        // No validation is done. Malformed sequences are replaced with U+FFFD rather than
        // throwing.
        return new String(value, UTF_8);
    }

    public static Object mergeMessages(Object left, Object right) {
        // Both arguments must be j25, otherwise a ClassCastException is thrown.
        return ((j25) left).o().e0((j25) right).h();
    }
}
