/*
 * Callback interface for header, data and reset events, each tagged with a stream id. NONE accepts
 * everything: its header methods return true and onRstStream does nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public interface FrameListener {

   FrameListener NONE = new FrameListener() {
      @Override
      public boolean onHeaders(int streamId, List<Header> headers) {
         return true;
      }

      @Override
      public boolean onHeadersWithFlag(int streamId, List<Header> headers, boolean flag) {
         return true;
      }

      @Override
      public boolean onData(int streamId, BufferSource source, int byteCount, boolean last) throws IOException {
         // Consumes exactly byteCount bytes from the source instead of leaving the data unread.
         source.skip(byteCount);
         return true;
      }

      @Override
      public void onRstStream(int streamId, ErrorCode errorCode) {
      }
   };

   boolean onHeaders(int streamId, List<Header> headers);

   boolean onHeadersWithFlag(int streamId, List<Header> headers, boolean flag);

   boolean onData(int streamId, BufferSource source, int byteCount, boolean last) throws IOException;

   void onRstStream(int streamId, ErrorCode errorCode);
}
