package unnamed;

/** Lays a label and its value on receipt lines of a fixed width: on one line when both fit, else the value wrapped below the label. */
public class ReceiptFormatter {
    public static String formatLine(String label, String value, int width) {
        if (label.length() + 1 + value.length() <= width) {
            StringBuilder b = new StringBuilder(label).append(' ');
            while (b.length() + value.length() < width) b.append(' ');
            return b.append(value).toString();
        }
        StringBuilder b = new StringBuilder(label);
        for (int i = 0; i < value.length(); i += width) b.append('\n').append(value, i, Math.min(value.length(), i + width));
        return b.toString();
    }
}
