package unnamed;

/** Text checks used by the forms and screens. */
public class StringUtils {
    public static boolean hasText(String s) { return s != null && s.trim().length() > 0; }
    public static boolean hasValue(String s) { return hasText(s); }
    public static boolean isNotEmpty(String s) { return hasText(s); }
    /** Non-blank and not the text "null". */
    public static boolean isValid(String s) { return hasText(s) && !s.trim().equalsIgnoreCase("null"); }
    /** Only digits, e.g. a width percentage. */
    public static boolean isNumeric(String s) { return s != null && s.trim().matches("\\d+"); }
    public static boolean isValidNumber(String s) { return isNumeric(s); }
    public static String process(String s) { return s == null ? "" : s.trim(); }
}
