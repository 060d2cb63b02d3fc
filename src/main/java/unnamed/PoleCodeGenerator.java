package unnamed;

import android.content.Context;

/**
 * Pole ids for the pole-survey forms 17-22: sequence numbers are two digits at least, so
 * suffixFor(count) pads the next number (count + 1) with a leading zero below 10.
 */
public class PoleCodeGenerator {
    static int counter;

    public static String suffixFor(int count) { return count + 1 < 10 ? "0" : ""; }

    /** Prefix of a main pole id; the caller appends the count. */
    public static String codeFor(int count) { return "P" + suffixFor(count); }

    public static void resetCounter(int lastCounter) { counter = lastCounter; }

    /** Next LT-line pole id; the counter is kept where AppPreferenceStore.getLastSurveyCounter reads it. */
    public String generate(int lastCounter, Context context) {
        counter = Math.max(counter, lastCounter) + 1;
        context.getSharedPreferences("SaveUserAndDivisignCode", Context.MODE_PRIVATE).edit()
                .putInt("SAVE_LAST_COUNTER_FOR_LT_LINE_SURVEY", counter).apply();
        return "LT" + suffixFor(counter - 1) + counter;
    }
}
