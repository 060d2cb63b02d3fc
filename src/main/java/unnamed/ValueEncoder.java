package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes credential values for headers: UTF-8 bytes as Base64 without line breaks; null gives "". */
public class ValueEncoder {
    public static String encode(String value) {
        return value == null ? "" : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
