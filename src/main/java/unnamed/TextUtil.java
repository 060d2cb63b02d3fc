package unnamed;

import java.util.Random;

/** Small helpers of the payment screens: null-safe values, "key=value&" request parameters, random order numbers. */
public class TextUtil {
    public static Object safeValue(Object value) {
        return value == null ? "" : value;
    }

    public static String toParam(String key, String value) {
        return value == null ? "" : key + "=" + value + "&";
    }

    public static int randomInt(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }
}
