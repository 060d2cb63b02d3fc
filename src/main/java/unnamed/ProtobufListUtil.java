/*
 * Computes serialized sizes for repeated protobuf-style fields and passes non-empty lists to a
 * FieldWriter. It also merges extensions, unknown fields and object fields from one message into
 * another. Each varint-style compute*ListSize method returns 0 for an empty list; otherwise it
 * adds its compute*ListDataSize sum to the list length times zzem.g0(fieldNumber). The fixed-width
 * and bool variants instead multiply the length by one per-element term that is computed from a
 * constant value. The static schema fields are resolved once, by reflection, when the class loads,
 * and they are null when the looked-up classes are absent or cannot be built.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_common.a4;
import com.google.android.gms.internal.mlkit_common.w3;
import com.google.android.gms.internal.mlkit_common.zzem;

import java.io.IOException;
import java.util.List;

public final class ProtobufListUtil {
  /**
   * Null when GeneratedMessage cannot be loaded, in which case checkMessageClass skips its second
   * check.
   */
  public static final Class<?> generatedMessageClass = findGeneratedMessageClass();
  /**
   * Built with the argument false, while the lite schema below is built with true; both stay null
   * if UnknownFieldSetSchema is missing or its boolean constructor fails.
   */
  public static final UnknownFieldSchema<?, ?> fullUnknownFieldSchema = newUnknownFieldSchema(false);
  public static final UnknownFieldSchema<?, ?> liteUnknownFieldSchema = newUnknownFieldSchema(true);
  /**
   * The only schema here that is created with new rather than by reflection, so it is never null.
   */
  public static final UnknownFieldSchema<?, ?> emptyUnknownFieldSchema = new a4();

  /**
   * Catches Throwable rather than only ClassNotFoundException, so linkage or initialization errors
   * during loading also yield null instead of failing the static initializer.
   */
  public static Class<?> findGeneratedMessageClass() {
    try {
      return Class.forName("com.google.protobuf.GeneratedMessage");
    } catch (Throwable e) {
      return null;
    }
  }

  public static Class<?> findUnknownFieldSetSchemaClass() {
    try {
      return Class.forName("com.google.protobuf.UnknownFieldSetSchema");
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Ensures that the given class is a descendent of all super types we support.
   */
  public static void checkMessageClass(Class<?> messageType) {
    // A class assignable to w3 passes without further checks; when GeneratedMessage is absent,
    // every class passes.
    if (!w3.class.isAssignableFrom(messageType)) {
      // GeneratedMessage is only checked when it is on the class path.
      if (generatedMessageClass != null
          && !generatedMessageClass.isAssignableFrom(messageType)) {
        throw new IllegalArgumentException("Message classes must extend GeneratedMessage or GeneratedMessageLite");
      }
    }
  }

  public static UnknownFieldSchema<?, ?> getFullUnknownFieldSchema() {
    return fullUnknownFieldSchema;
  }

  public static UnknownFieldSchema<?, ?> getLiteUnknownFieldSchema() {
    return liteUnknownFieldSchema;
  }

  public static UnknownFieldSchema<?, ?> getEmptyUnknownFieldSchema() {
    return emptyUnknownFieldSchema;
  }

  /**
   * Calls the public constructor that takes one boolean. Any failure returns null, whether it is a
   * missing class, a missing constructor, a throwing constructor or a failed cast.
   */
  public static UnknownFieldSchema<?, ?> newUnknownFieldSchema(boolean full) {
    try {
      Class<?> clazz = findUnknownFieldSetSchemaClass();
      if (clazz == null) {
        return null;
      }
      return (UnknownFieldSchema<?, ?>) clazz.getConstructor(boolean.class).newInstance(full);
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * An empty list returns 0, so no field-number term is counted. For 3 elements the result is the
   * data size plus 3 times zzem.g0(fieldNumber). A null list throws NullPointerException here,
   * unlike in the write methods.
   */
  public static int computeInt32ListSize(
      int fieldNumber, List<Integer> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeInt32ListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Sums zzem.B0 over the elements. IntList values are read through getInt and other lists through
   * get, and both branches add the same per-element term.
   */
  public static int computeInt32ListDataSize(List<Integer> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof IntList) {
      IntList lazyList = (IntList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.B0(lazyList.getInt(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.B0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Same shape as computeInt32ListSize; only the per-element term inside computeUInt32ListDataSize
   * differs.
   */
  public static int computeUInt32ListSize(
      int fieldNumber, List<Integer> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeUInt32ListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Per-element term is zzem.k0; IntList is read through getInt, other lists through get.
   */
  public static int computeUInt32ListDataSize(List<Integer> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof IntList) {
      IntList lazyList = (IntList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.k0(lazyList.getInt(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.k0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Same shape as computeInt32ListSize, using computeSInt32ListDataSize for the value part.
   */
  public static int computeSInt32ListSize(
      int fieldNumber, List<Integer> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeSInt32ListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Per-element term is zzem.o0.
   */
  public static int computeSInt32ListDataSize(List<Integer> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof IntList) {
      IntList lazyList = (IntList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.o0(lazyList.getInt(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.o0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Same shape as computeInt32ListSize, using computeEnumListDataSize for the value part.
   */
  public static int computeEnumListSize(
      int fieldNumber, List<Integer> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeEnumListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Per-element term is zzem.s0.
   */
  public static int computeEnumListDataSize(List<Integer> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof IntList) {
      IntList lazyList = (IntList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.s0(lazyList.getInt(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.s0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Same shape as the 32-bit variants, over Long values.
   */
  public static int computeInt64ListSize(
      int fieldNumber, List<Long> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeInt64ListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Per-element term is zzem.d0; LongList is read through getLong, other lists through get.
   */
  public static int computeInt64ListDataSize(List<Long> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof LongList) {
      LongList lazyList = (LongList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.d0(lazyList.getLong(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.d0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Same shape, using computeUInt64ListDataSize for the value part.
   */
  public static int computeUInt64ListSize(
      int fieldNumber, List<Long> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeUInt64ListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Per-element term is zzem.i0.
   */
  public static int computeUInt64ListDataSize(List<Long> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof LongList) {
      LongList lazyList = (LongList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.i0(lazyList.getLong(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.i0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Same shape, using computeSInt64ListDataSize for the value part.
   */
  public static int computeSInt64ListSize(
      int fieldNumber, List<Long> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return computeSInt64ListDataSize(list) + (size * zzem.g0(fieldNumber));
  }

  /**
   * Per-element term is zzem.n0.
   */
  public static int computeSInt64ListDataSize(List<Long> list)
      {
    int size = list.size();
    int dataSize = 0;
    if (size == 0) {
      return 0;
    }
    if (list instanceof LongList) {
      LongList lazyList = (LongList) list;
      for (int i = 0; i < size; i++) {
        dataSize += zzem.n0(lazyList.getLong(i));
      }
    } else {
      for (int i = 0; i < size; i++) {
        dataSize += zzem.n0(list.get(i));
      }
    }
    return dataSize;
  }



  /**
   * Every element contributes the same amount, so the term is computed once from
   * zzem.x0(fieldNumber, 0) and multiplied; the element values are never read. For 5 elements the
   * result is 5 times that term.
   */
  public static int computeFixed32ListSize(
      int fieldNumber, List<?> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    return size * zzem.x0(fieldNumber, 0);
  }

  public static int computeFixed32ListDataSize(List<?> list) {
    // Four per element via a shift: 3 elements give 3 << 2 = 12.
    return list.size() << 2;
  }



  public static int computeFixed64ListSize(
      int fieldNumber, List<?> list, boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    // As with fixed32, one term from zzem.q0(fieldNumber, 0L) is multiplied by the element count.
    return size * zzem.q0(fieldNumber, 0L);
  }

  public static int computeFixed64ListDataSize(List<?> list) {
    // Eight per element: 3 elements give 3 << 3 = 24.
    return list.size() << 3;
  }



  public static int computeBoolListSize(int fieldNumber, List<?> list,
      boolean packed) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    // Uses zzem.H(fieldNumber, true) for every element regardless of the actual values.
    return size * zzem.H(fieldNumber, true);
  }

  public static int computeBoolListDataSize(List<?> list) {
    // One per element, so 4 booleans give 4.
    return list.size();
  }



  /**
   * Unlike the numeric variants, the field-number term goes into dataSize first and the element
   * sizes are added to it. A BaseNode element is sized by zzem.J; anything else is cast to String
   * and sized by zzem.I, so an element of another type throws ClassCastException.
   */
  public static int computeStringListSize(int fieldNumber, List<?> list) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    int dataSize = size * zzem.g0(fieldNumber);
    if (list instanceof LazyStringList) {
      LazyStringList lazyList = (LazyStringList) list;
      for (int i = 0; i < size; i++) {
        // getRaw may return either a BaseNode or a String, and both are handled the same way as in
        // the plain-list loop.
        Object o = lazyList.getRaw(i);
        if (o instanceof BaseNode) {
          dataSize += zzem.J((BaseNode) o);
        } else {
          dataSize += zzem.I((String) o);
        }
      }
    } else {
      for (int i = 0; i < size; i++) {
        Object o = list.get(i);
        if (o instanceof BaseNode) {
          dataSize += zzem.J((BaseNode) o);
        } else {
          dataSize += zzem.I((String) o);
        }
      }
    }
    return dataSize;
  }

  /**
   * Every element is sized by zzem.J on top of the multiplied field-number term.
   */
  public static int computeByteStringListSize(int fieldNumber, List<BaseNode> list) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    int dataSize = size * zzem.g0(fieldNumber);
    for (int i = 0; i < list.size(); i++) {
      dataSize += zzem.J(list.get(i));
    }
    return dataSize;
  }

  /**
   * A LazyField element is sized by zzem.d without the schema. Anything else is cast to Duplicable
   * and sized with the schema by zzem.e, so other types throw ClassCastException.
   */
  public static int computeMessageListSize(
      int fieldNumber, List<?> list, MessageSchema schema) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    int dataSize = size * zzem.g0(fieldNumber);
    for (int i = 0; i < size; i++) {
      Object o = list.get(i);
      if (o instanceof LazyField) {
        dataSize += zzem.d((LazyField) o);
      } else {
        dataSize += zzem.e((Duplicable) o, schema);
      }
    }
    return dataSize;
  }

  /**
   * There is no separate multiplied field-number term; fieldNumber is passed into each zzem.U call
   * along with the element and the schema.
   */
  public static int computeGroupListSize(int fieldNumber, List<Duplicable> list, MessageSchema schema) {
    int size = list.size();
    if (size == 0) {
      return 0;
    }
    int dataSize = 0;
    for (int i = 0; i < size; i++) {
      dataSize += zzem.U(fieldNumber, list.get(i), schema);
    }
    return dataSize;
  }

  public static void writeInt32List(int fieldNumber, List<Integer> list, FieldWriter output,
                             boolean packed) throws IOException {
    // Null and empty lists are both skipped, so the FieldWriter only ever receives at least one
    // element. Every write method below repeats the same guard.
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeInt32List(fieldNumber, list, packed);
  }

  public static void writeFixed32List(int fieldNumber, List<Integer> list, FieldWriter output,
                               boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeFixed32List(fieldNumber, list, packed);
  }

  public static void writeInt64List(int fieldNumber, List<Long> list, FieldWriter output,
                             boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeInt64List(fieldNumber, list, packed);
  }

  public static void writeUInt64List(int fieldNumber, List<Long> list, FieldWriter output,
                              boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeUInt64List(fieldNumber, list, packed);
  }

  public static void writeFixed64List(int fieldNumber, List<Long> list, FieldWriter output,
                               boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeFixed64List(fieldNumber, list, packed);
  }

  public static void writeFloatList(int fieldNumber, List<Float> list, FieldWriter output,
                             boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeFloatList(fieldNumber, list, packed);
  }

  public static void writeDoubleList(int fieldNumber, List<Double> list, FieldWriter output,
                              boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeDoubleList(fieldNumber, list, packed);
  }

  public static void writeUInt32List(int fieldNumber, List<Integer> list, FieldWriter output,
                              boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeUInt32List(fieldNumber, list, packed);
  }

  public static void writeSFixed32List(int fieldNumber, List<Integer> list, FieldWriter output,
                                boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeSFixed32List(fieldNumber, list, packed);
  }

  public static void writeSFixed64List(int fieldNumber, List<Long> list, FieldWriter output,
                                boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeSFixed64List(fieldNumber, list, packed);
  }

  public static void writeSInt32List(int fieldNumber, List<Integer> list, FieldWriter output,
                              boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeSInt32List(fieldNumber, list, packed);
  }

  public static void writeSInt64List(int fieldNumber, List<Long> list, FieldWriter output,
                              boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeSInt64List(fieldNumber, list, packed);
  }

  public static void writeEnumList(int fieldNumber, List<Integer> list, FieldWriter output,
                            boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeEnumList(fieldNumber, list, packed);
  }

  public static void writeBoolList(int fieldNumber, List<Boolean> list, FieldWriter output,
                            boolean packed) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeBoolList(fieldNumber, list, packed);
  }

  public static void writeStringList(int fieldNumber, List<String> list, FieldWriter output)
                             throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeStringList(fieldNumber, list);
  }

  public static void writeBytesList(int fieldNumber, List<BaseNode> list, FieldWriter output)
                             throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeBytesList(fieldNumber, list);
  }

  public static void writeMessageList(int fieldNumber, List<?> list, FieldWriter output,
                               MessageSchema schema) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeMessageList(fieldNumber, list, schema);
  }

  public static void writeGroupList(int fieldNumber, List<?> list, FieldWriter output,
                             MessageSchema schema) throws IOException {
    if (list == null || list.isEmpty()) {
      return;
    }
    output.writeGroupList(fieldNumber, list, schema);
  }

  public static int computeFieldSize(
      int number, Object object, MessageSchema schema) {
    // Chooses by runtime type, like computeMessageListSize: LazyField goes to zzem.c, and anything
    // else is cast to Duplicable for zzem.G, throwing ClassCastException for other types.
    if (object instanceof LazyField) {
      return zzem.c(number, (LazyField) object);
    } else {
      return zzem.G(number, (Duplicable) object, schema);
    }
  }

  public static <T, FT extends ExtensionDescriptor<FT>> void mergeExtensions(
      ExtensionSchema<FT> extensionSchema, T message, T other) {
    // The source's extensions are read first. The target's mutable extensions are fetched only
    // when the source has at least one field, so merging from a message without extensions leaves
    // the target untouched.
    FieldSet<FT> otherExtensions = extensionSchema.getExtensions(other);

    if (!otherExtensions.fields.isEmpty()) {
      FieldSet<FT> extensions = extensionSchema.getMutableExtensions(message);
      extensions.mergeFrom(otherExtensions);
    }
  }

  public static <T, UT, UB> void mergeUnknownFields(
      UnknownFieldSchema<UT, UB> schema, T message, T other) {
    // Always writes back the merged result, even when both sides hold nothing, so message's
    // unknown fields become whatever schema.merge returns; other is only read.
    UT messageUnknown = schema.getUnknownFields(message);
    UT otherUnknown = schema.getUnknownFields(other);
    UT merged = schema.merge(messageUnknown, otherUnknown);
    schema.setUnknownFields(message, merged);
  }

  public static <T> void mergeObjectField(
      ObjectMerger schema, T message, T other, long offset) {
    // offset must address the same object-typed field in both message and other. The two current
    // values are merged, and only message's field is overwritten with the result.
    Object merged = schema.merge(
        UnsafeAccess.getObject(message, offset), UnsafeAccess.getObject(other, offset));
    UnsafeAccess.putObject(message, offset, merged);
  }

  /**
   * Compares two objects. Either both objects must be null, they must be the same reference, or
   * a.equals(b) must be true.
   */
  public static boolean objectsEqual(Object a, Object b) {
    // objectsEqual(null, null) is true via the reference check, objectsEqual(null, x) is false
    // without calling equals, and objectsEqual(x, null) calls x.equals(null).
    return (a == b) || (a != null && a.equals(b));
  }
}
