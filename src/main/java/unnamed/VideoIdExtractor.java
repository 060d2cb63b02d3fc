package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** YouTube video id from watch, youtu.be, embed or shorts URLs; the input itself when none matches. */
public class VideoIdExtractor {
    private static final Pattern ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{11})");

    public String extractVideoId(String url) {
        Matcher m = ID.matcher(url);
        return m.find() ? m.group(1) : url;
    }
}
