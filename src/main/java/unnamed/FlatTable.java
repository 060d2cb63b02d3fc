/*
 * Reads fields of a FlatBuffers table; each accessor looks up its vtable slot and returns a zero
 * or false default when the field is absent (offset 0).
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FlatTable extends FlatBufferTable {

  public FlatTable wrap(int i, ByteBuffer _bb) {
    this.initialize(i, _bb);
    return this;
  }

  public void initialize(int i, ByteBuffer _bb) {
    init(i, _bb);
  }

  public int getIntVectorElement(int j) {
    int o = offset(16);
    // There is no bounds check against vectorLength: element j is read at the vector start plus
    // j*4, so j=2 reads the int 8 bytes in.
    return o != 0 ? bb.getInt(vector(o) + j * 4) : 0;
  }

  public int getNestedOffset() {
    int o = offset(16);
    // Returns the length of the int vector in slot 16, or 0 when it is absent.
    return o != 0 ? vectorLength(o) : 0;
  }

  public boolean getBooleanField () {
    int o = offset(6);
    return o != 0 ? 0!=bb.get(o + pos) : false;
  }

  public short getShortFieldA() {
    int o = offset(14);
    return o != 0 ? bb.getShort(o + pos) : 0;
  }

  public int getIntField() {
    int o = offset(4);
    return o != 0 ? bb.getInt(o + pos) : 0;
  }

  public short getShortFieldB() {
    int o = offset(8);
    return o != 0 ? bb.getShort(o + pos) : 0;
  }

  public short getShortFieldC() {
    int o = offset(12);
    return o != 0 ? bb.getShort(o + pos) : 0;
  }

}
