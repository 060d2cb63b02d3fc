package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Turns receipt text into ESC/POS bytes: initialise, font (ESC M), alignment (ESC a), line spacing (ESC 3), print mode (ESC !), text, feed. */
public class EscPosEncoder {
    public static byte[] encode(String text, byte font, byte align, byte lineSpacing, byte mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = {0x1b, 0x40, 0x1b, 0x4d, font, 0x1b, 0x61, align, 0x1b, 0x33, lineSpacing, 0x1b, 0x21, mode};
        out.write(head, 0, head.length);
        byte[] body = text.replace("\r", "").getBytes(StandardCharsets.US_ASCII);
        out.write(body, 0, body.length);
        out.write(0x0a);
        return out.toByteArray();
    }
}
