/*
 * Tracks reading over a slice of a byte array for a coded reader, from a start offset up to an end
 * that a pushed limit can shrink. getTotalBytesRead measures progress from the slice start.
 * pushLimit turns a relative size into an absolute count of bytes read, then moves bufferEnd so
 * that reads stop there.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_common.zzev;

public final class ArrayCodedInput extends CodedReader {
   public final byte[] buffer;
   /**
    * An absolute limit in bytes, counted from startPosition; MAX_VALUE means no limit is set.
    */
   public int currentLimit = Integer.MAX_VALUE;
   public int position;
   public int startPosition;
   public int bufferEnd;
   /**
    * The bytes cut off the end of the slice by the current limit. They are added back before a new
    * limit is applied.
    */
   public int bufferSizeAfterLimit;
   public final boolean bufferIsImmutable;

   public ArrayCodedInput(byte[] buffer, int initialOffset, int length, boolean bufferIsImmutable) {
      super(null);
      this.buffer = buffer;
      this.bufferEnd = initialOffset + length;
      this.position = initialOffset;
      this.startPosition = initialOffset;
      this.bufferIsImmutable = bufferIsImmutable;
   }

   public ArrayCodedInput(byte[] buffer, int initialOffset, int length, boolean bufferIsImmutable, CodedReaderToken token) {
      this(buffer, initialOffset, length, bufferIsImmutable);
   }

   @Override
   public final int getTotalBytesRead() {
      return this.position - this.startPosition;
   }

   @Override
   public final int pushLimit(int limit) throws zzev {
      if (limit < 0) {
         throw new zzev("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
      } else {
         // Makes the limit absolute. With 10 bytes read, a size of 5 gives 15, which must not
         // exceed the previous limit.
         limit += this.getTotalBytesRead();
         int oldLimit = this.currentLimit;
         if (limit > oldLimit) {
            throw new zzev("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
         } else {
            this.currentLimit = limit;
            // Restores the full slice end before trimming it to the new limit, so limits don't
            // stack. For example, a 20-byte slice with a limit of 15 trims 5 bytes.
            this.bufferEnd += this.bufferSizeAfterLimit;
            int bufferSize = this.bufferEnd - this.startPosition;
            if (bufferSize > limit) {
               this.bufferSizeAfterLimit = bufferSize - limit;
               this.bufferEnd -= this.bufferSizeAfterLimit;
            } else {
               this.bufferSizeAfterLimit = 0;
            }

            // Returns the previous limit, not the new one.
            return oldLimit;
         }
      }
   }
}
