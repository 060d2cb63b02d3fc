/*
 * Formats a duration, read from a ClassHolder as nanoseconds, by a date-like pattern and binds it
 * into a PreparedStatement. parse turns the pattern into an ordered list of parts: numeric fields
 * that divide, wrap and zero-pad the nanosecond count, and literal text. appendParts runs every
 * part in order over the same count. The no-argument form binds the raw nanosecond count as a
 * long, the pattern form binds the formatted string, and appendValue formats in both cases.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DurationPatternHandler implements ColumnType {

  public final List<PatternPart> parts;
  /**
   * True only for the pattern constructor; it makes bind store text instead of a long.
   */
  public final boolean asText;

  public DurationPatternHandler() {
    this.asText = false;
    // With asText false, this pattern only affects appendValue, because bind stores the raw long.
    this.parts = parse("HH:mm:ss");
  }

  public DurationPatternHandler(String pattern) {
    this.asText = true;
    this.parts = parse(pattern);
  }

  @Override
  public Collection<ClassType> getTypes() {
    return Collections.singletonList(ClassType.DATE);
  }

  @Override
  public void bind(ClassHolder field, PreparedStatement stmt, int index) throws SQLException {
    long duration = field.getDuration().to(TimeScale.nanoseconds());
    if (asText) {
      StringBuilder buffer = new StringBuilder();
      appendParts(buffer, duration);
      stmt.setString(index, buffer.toString());
    } else {
      stmt.setLong(index, duration);
    }
  }

  @Override
  public void appendValue(ClassHolder field, StringBuilder buffer) {
    appendParts(buffer, field.getDuration().to(TimeScale.nanoseconds()));
  }

  public final void appendParts(StringBuilder buffer, long nanos) {
    for (PatternPart part : parts) {
      part.appendTo(buffer, nanos);
    }
  }

  public interface PatternPart {
    void appendTo(StringBuilder buffer, long nanos);
  }

  public static class NumericPart implements PatternPart {
    public final int width;
    public final long divisor;
    public final long modulus;

    public NumericPart(int width, long divisor, long modulus) {
      this.width = width;
      this.divisor = divisor;
      this.modulus = modulus;
    }

    @Override
    public void appendTo(StringBuilder buffer, long nanos) {
      // Divides down to this unit, then wraps into range unless modulus is 0. For example,
      // 3,723,000,000,000 ns through the minute part (divisor 60e9, modulus 60) gives 62 % 60 = 2,
      // padded to 02.
      nanos /= divisor;
      if (modulus > 0) {
        nanos %= modulus;
      }
      String str = Long.toString(nanos);
      // Pads with zeros up to width; longer numbers are never cut.
      for (int i = 0; i < width - str.length(); ++i) {
        buffer.append('0');
      }
      buffer.append(str);
    }
  }

  public static class LiteralPart implements PatternPart {
    public final String text;

    public LiteralPart(String text) {
      this.text = text;
    }

    @Override
    public void appendTo(StringBuilder buffer, long nanos) {
      buffer.append(text);
    }
  }

  /**
   * Returns the length of the run of c from start, which is at least 1 when charAt(start) is c, as
   * parse guarantees.
   */
  public static int countRun(String pattern, int start, char c) {
    int i;

    for (i = start; i < pattern.length(); ++i) {
      if (pattern.charAt(i) != c) {
        break;
      }
    }

    return i - start;
  }

  public static List<PatternPart> parse(String pattern) {
    List<PatternPart> parts = new ArrayList<>();
    long minDivisor = 1;

    for (int i = 0; i < pattern.length(); ++i) {
      char c = pattern.charAt(i);
      // The run length becomes the field width, and for numeric letters i skips the rest of the
      // run.
      int count = countRun(pattern, i, c);
      if (c == 'H') {
        parts.add(new NumericPart(count, TimeUnit.HOURS.toNanos(1), 24));
        minDivisor = Math.max(minDivisor, TimeUnit.HOURS.toNanos(1));
        i += count - 1;
      } else if (c == 'd') {
        parts.add(new NumericPart(count, TimeUnit.DAYS.toNanos(1), 0));
        minDivisor = Math.max(minDivisor, TimeUnit.DAYS.toNanos(1));
        i += count - 1;
      } else if (c == 'm') {
        parts.add(new NumericPart(count, TimeUnit.MINUTES.toNanos(1), 60));
        minDivisor = Math.max(minDivisor, TimeUnit.MINUTES.toNanos(1));
        i += count - 1;
      } else if (c == 's') {
        parts.add(new NumericPart(count, TimeUnit.SECONDS.toNanos(1), 60));
        minDivisor = Math.max(minDivisor, TimeUnit.SECONDS.toNanos(1));
        i += count - 1;
      } else if (c == 'S') {
        // fractions of a second, at most 9 digits (nanoseconds)
        long appxMinDigits = (long) count;
        // For count fraction digits, divisor drops precision below that digit and modulus keeps
        // count digits. For example, SSS gives divisor 1,000,000 and modulus 1000, so 1.5 s shows
        // 500. Counts above 9 keep full nanoseconds and only pad wider.
        long divisor = (long) Math.pow(10, Math.max(0, 9 - appxMinDigits));
        long modulus = (long) Math.pow(10, Math.min(9, appxMinDigits));
        parts.add(new NumericPart(count, divisor, modulus));
        minDivisor = Math.max(minDivisor, divisor);
        i += count - 1;
      } else if (c == '\'') {
        // Quoted text is copied verbatim, and two adjacent quotes give one quote. A quote with no
        // closing partner is emitted as a lone quote, and parsing continues with the next
        // character.
        int end = pattern.indexOf('\'', i + 1);
        if (end == -1) {
          parts.add(new LiteralPart("'"));
        } else if (end == i + 1) {
          parts.add(new LiteralPart("'"));
          ++i;
        } else {
          parts.add(new LiteralPart(pattern.substring(i + 1, end)));
          i = end;
        }
      } else {
        // Any other character is a literal handled one at a time, without skipping its run.
        parts.add(new LiteralPart(Character.toString(c)));
      }
    }

    // the largest unit is not wrapped
    for (int i = 0; i < parts.size(); ++i) {
      PatternPart part = parts.get(i);
      if (part instanceof NumericPart) {
        NumericPart numericPart = (NumericPart) part;
        // minDivisor holds the largest divisor seen. In HH:mm:ss, for example, the hour part loses
        // its modulus 24, so 90061 s prints 25:01:01.
        if (numericPart.divisor == minDivisor) {
          parts.set(i, new NumericPart(numericPart.width, numericPart.divisor, 0));
        }
      }
    }

    return parts;
  }
}
