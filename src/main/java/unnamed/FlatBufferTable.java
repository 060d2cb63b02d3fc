package unnamed;

import com.google.flatbuffers.Utf8;

import java.nio.ByteBuffer;

public class FlatBufferTable {
  public ByteBuffer bb;
  public int pos; // position of the object in the buffer
  public int vtable; // begin of the vtable (in bytes)
  public int vtableLength; // length of the vtable (in bytes)
  public Utf8 utf8 = Utf8.getDefault();

  /**
   * Get the absolute position by adding the value at position {@code pos} to {@code pos}.
   */
  public int indirect(int pos) { return pos + bb.getInt(pos); }

  /**
   * Get the start of data of a vector whose offset is stored at "offset" in this object.
   */
  public int vector(int offset) {
    offset += pos;
    // Stored offsets are relative to where they sit. E.g. pos 100, offset 4 and int 20 at 104 put
    // the length at 124 and the data at 128.
    offset += bb.getInt(offset);
    return offset + 4;  // data starts after the length
  }

  /**
   * Get the length of a vector whose offset is stored at "offset" in this object.
   */
  public int vectorLength(int offset) {
    offset += pos;
    offset += bb.getInt(offset);
    return bb.getInt(offset);
  }

  /**
   * Get the offset to a field
   *
   * @return If the field is present, the (non-zero) offset is returned, otherwise 0 is returned.
   */
  public int offset(int vtableOffset) {
    // Slots past the vtable's length are absent and read as 0.
    return vtableOffset < vtableLength ? bb.getShort(vtable + vtableOffset) : 0;
  }

  /**
   * Initialize this table.
   * @param position Start offset of the object in buffer.
   * @param buffer Buffer holding the object.
   */
  public void init(int position, ByteBuffer buffer) {
    bb = buffer;
    if (buffer != null) {
      pos = position;
      // The int at pos is a signed distance back to the vtable.
      vtable = pos - bb.getInt(pos);
      // The vtable's first short holds its own length in bytes.
      vtableLength = bb.getShort(vtable);
    } else {
      // With a null buffer vtableLength is 0, so offset() reports every field as absent.
      pos = 0;
      vtable = 0;
      vtableLength = 0;
    }
  }
}
