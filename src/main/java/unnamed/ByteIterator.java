package unnamed;

import java.util.Iterator;

/**
 * An {@code Iterator} of {@code byte} values.
 */
public interface ByteIterator extends Iterator<Byte> {

  /**
   * Returns the next element of the iterator as a {@code byte}.
   */
  byte nextByte();
}
