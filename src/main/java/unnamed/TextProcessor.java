package unnamed;

/** Prepares text-box values for saving and sending: trims them and drops characters an XML record can't carry. */
public class TextProcessor {
    static final TextProcessor INSTANCE = new TextProcessor();

    public static TextProcessor getInstance() {
        return INSTANCE;
    }

    public String process(String value) {
        return value == null ? "" : value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", "").trim();
    }

    public String encode(String value) {
        return process(value);
    }
}
