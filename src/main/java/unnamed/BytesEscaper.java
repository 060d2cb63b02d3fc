/*
 * Turns a byte sequence into a printable string with C-style escapes. Quote, double quote,
 * backslash and bytes 7–13 get letter escapes. Bytes from space to tilde are copied as characters.
 * Every other byte becomes a backslash followed by three octal digits.
 */
package unnamed;

public final class BytesEscaper {
   public static String escape(ByteString byteString) {
      ByteReader byteReader = new ByteStringReader(byteString);
      // The capacity equals the byte count, a lower bound, since escapes add characters.
      StringBuilder builder = new StringBuilder(byteReader.size());

      for(int i = 0; i < byteReader.size(); ++i) {
         switch(byteReader.byteAt(i)) {
         case 39:
            builder.append("\\'");
            break;
         case 34:
            builder.append("\\\"");
            break;
         case 92:
            builder.append("\\\\");
            break;
         case 7:
            builder.append("\\a");
            break;
         case 8:
            builder.append("\\b");
            break;
         case 9:
            builder.append("\\t");
            break;
         case 10:
            builder.append("\\n");
            break;
         case 11:
            builder.append("\\v");
            break;
         case 12:
            builder.append("\\f");
            break;
         case 13:
            builder.append("\\r");
            break;
         default:
            if(byteReader.byteAt(i) >= '\u0020' && byteReader.byteAt(i) <= '~') {
               builder.append((char)byteReader.byteAt(i));
            } else {
               // Non-printable bytes are written as three-digit octal escapes
               builder.append('\\');
               // Three octal digits, high to low. For example, 127 = 1·64 + 7·8 + 7 gives "\177".
               // The & 3 and & 7 masks keep each digit within 0–3 or 0–7, so any value becomes
               // exactly three digits.
               builder.append((char)(48 + (byteReader.byteAt(i) >>> 6 & 3)));
               builder.append((char)(48 + (byteReader.byteAt(i) >>> 3 & 7)));
               builder.append((char)(48 + (byteReader.byteAt(i) & 7)));
            }
         }
      }

      return builder.toString();
   }
}
