/*
 * Keeps a message schema, its encoded info string and object array, and decodes a flags integer
 * from the string's leading characters. getSyntax reads bit 0 of flags and isMessageSetEncoding
 * reads bit 1.
 */
package unnamed;

public final class StructuredMessageInfo implements MessageSchemaInfo {
  public final MessageType schema;
  public final String encodedInfo;
  public final Object[] objects;
  public final int flags;

  public StructuredMessageInfo(MessageType schema, String encodedInfo, Object[] objects) {
    this.schema = schema;
    this.encodedInfo = encodedInfo;
    this.objects = objects;
    // flags are stored in the leading chars, 13 bits per char while the char is >= 0xD800
    char first = encodedInfo.charAt(0);
    // A first char below 0xD800 is the whole flags value; for example, 3 sets both bit 0 and bit
    // 1.
    if (first < 0xD800) {
      this.flags = first;
      return;
    }
    int result = first & 0x1FFF;
    int shift = 13;
    int index = 1;
    char c;
    // Each following char adds its low 13 bits at the next shift, and the first char below 0xD800
    // ends the value. For example, 0xE001 then 0x0005 gives 1 | (5 << 13) = 40961.
    while ((c = encodedInfo.charAt(index++)) >= 0xD800) {
      result |= (c & 0x1FFF) << shift;
      shift += 13;
    }
    flags = result | (c << shift);
  }

  @Override
  public final MessageType getSchema() {
    return schema;
  }

  @Override
  public final int getSyntax() {
    // Bit 0 set selects PROTO2; clear selects PROTO3.
    return (flags & 1) == 1 ? ProtoFlags.Syntax.PROTO2 : ProtoFlags.Syntax.PROTO3;
  }

  @Override
  public final boolean isMessageSetEncoding() {
    return (flags & 2) == 2;
  }

  public final String getEncodedInfo() {
    return encodedInfo;
  }

  public final Object[] getObjects() {
    return objects;
  }
}
