/*
 * Stores protobuf fields in two parallel growable arrays: full tags (field number shifted left by
 * three, or-ed with the wire type) and their values. Only the first count slots are in use.
 * storeField appends while the set is mutable, concat builds a new mutable set, and makeImmutable
 * stops further appends. writeTo, writeAllFields and writeField emit entries in ascending or
 * descending order as the writer asks, and both size methods cache their total in memoizedSize.
 * equals and hashCode look only at the used slots.
 */
package unnamed;

import com.google.android.gms.internal.clearcut.zzbn;
import com.google.android.gms.internal.clearcut.zzco;

import java.io.IOException;
import java.util.Arrays;

public final class UnknownFieldSet {
    /**
     * Shared empty set with zero-length arrays and isMutable false, so storeField on it throws.
     */
    public static final UnknownFieldSet DEFAULT_INSTANCE = new UnknownFieldSet(0, new int[0], new Object[0], false);
    public int count;
    public boolean isMutable;
    public int[] tags;
    public Object[] values;


    public static UnknownFieldSet concat(UnknownFieldSet first, UnknownFieldSet second) {
        // The result holds first's entries followed by second's: counts 2 and 3 give 5 slots, with
        // second's entries copied from index 2. Spare capacity beyond the combined count is
        // dropped.
        int i = first.count + second.count;
        int[] mergedTags = Arrays.copyOf(first.tags, i);
        System.arraycopy(second.tags, 0, mergedTags, first.count, second.count);
        Object[] mergedValues = Arrays.copyOf(first.values, i);
        System.arraycopy(second.values, 0, mergedValues, first.count, second.count);
        return new UnknownFieldSet(i, mergedTags, mergedValues, true);
    }

    public UnknownFieldSet(int i, int[] tagArray, Object[] memoArray, boolean allowedit) {
        this.count = i;
        this.tags = tagArray;
        this.values = memoArray;
        this.isMutable = allowedit;
    }

    public UnknownFieldSet() {
        // Starts empty with room for eight entries.
        this(0, new int[8], new Object[8], true);
    }


    /**
     * -1 means no size has been computed yet; both size methods store their total here.
     */
    public int memoizedSize = -1;

    // The low three bits of a tag hold the wire type, the rest the field number
    public static void writeField(int i, Object obj, ProtoWriter writer) throws IOException {
        // Tag 26 (binary 11010) gives field 3 with wire type 2, a length-delimited message.
        int fieldNumber = i >>> 3;
        int wireType = i & 7;
        if (wireType == 0) {
            writer.writeVarint(fieldNumber, (Long) obj);
        } else if (wireType == 1) {
            writer.writeFixed64(fieldNumber, (Long) obj);
        } else if (wireType == 2) {
            writer.writeLengthDelimited(fieldNumber, (ProtoMessage) obj);
        } else if (wireType != 3) {
            if (wireType == 5) {
                writer.writeFixed32(fieldNumber, (Integer) obj);
                return;
            }
            // Only wire types 0, 1, 2, 3 and 5 are written; any other type ends in this
            // RuntimeException.
            throw new RuntimeException(zzco.c());
        } else if (writer.fieldOrder() == ProtoSyntax.FieldOrder.ASCENDING) {
            writer.writeStartGroup(fieldNumber);
            ((UnknownFieldSet) obj).writeAllFields(writer);
            writer.writeEndGroup(fieldNumber);
        } else {
            writer.writeEndGroup(fieldNumber);
            ((UnknownFieldSet) obj).writeAllFields(writer);
            writer.writeStartGroup(fieldNumber);
        }
    }

    public static UnknownFieldSet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UnknownFieldSet newInstance() {
        return new UnknownFieldSet();
    }

    public final void makeImmutable() {
        this.isMutable = false;
    }

    public final void printWithIndent(StringBuilder sb, int i) {
        for (int index = 0; index < this.count; index++) {
            // Each entry is printed under its field number, without its wire type.
            TextFormatWriter.printField(sb, i, String.valueOf(this.tags[index] >>> 3), this.values[index]);
        }
    }

    public final void writeTo(ProtoWriter writer) throws IOException {
        int i = 0;
        // Descending writers get entries from last to first, and writeItem receives only the field
        // number.
        if (writer.fieldOrder() == ProtoSyntax.FieldOrder.DESCENDING) {
            for (int index = this.count - 1; index >= 0; index--) {
                writer.writeItem(this.tags[index] >>> 3, this.values[index]);
            }
            return;
        }
        while (i < this.count) {
            writer.writeItem(this.tags[i] >>> 3, this.values[i]);
            i++;
        }
    }

    public final int getSerializedSizeLite() {
        int size = this.memoizedSize;
        // Once computed, the total is returned from memoizedSize without recounting.
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int index = 0; index < this.count; index++) {
            // Casts every value to ProtoMessage, whatever its wire type.
            total += zzbn.X(this.tags[index] >>> 3, (ProtoMessage) this.values[index]);
        }
        this.memoizedSize = total;
        return total;
    }

    public final int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int index = 0; index < this.count; index++) {
            // The per-entry size is chosen by wire type, following the same cases as writeField.
            int tag = this.tags[index];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == 0) {
                total += zzbn.d0(fieldNumber, (Long) this.values[index]);
            } else if (wireType == 1) {
                total += zzbn.k0(fieldNumber, (Long) this.values[index]);
            } else if (wireType == 2) {
                total += zzbn.N(fieldNumber, (ProtoMessage) this.values[index]);
            } else if (wireType != 3) {
                if (wireType == 5) {
                    total += zzbn.t0(fieldNumber, (Integer) this.values[index]);
                } else {
                    throw new IllegalStateException(zzco.c());
                }
            } else {
                // A group adds twice the value computed from its field number, plus the nested
                // set's own size.
                total += (zzbn.B0(fieldNumber) << 1) + ((UnknownFieldSet) this.values[index]).getSerializedSize();
            }
        }
        this.memoizedSize = total;
        return total;
    }

    public final void storeField(int tag, Object value) {
        // Immutable sets, including DEFAULT_INSTANCE, reject appends.
        if (!this.isMutable) {
            throw new UnsupportedOperationException();
        }
        int currentCount = this.count;
        int[] currentTags = this.tags;
        if (currentCount == currentTags.length) {
            // Below four entries the arrays grow by eight, otherwise by half: from 8 they grow to
            // 12, then 18, then 27. An empty zero-length set grows to 8.
            int newLength = currentCount + (currentCount < 4 ? 8 : currentCount >> 1);
            this.tags = Arrays.copyOf(currentTags, newLength);
            this.values = Arrays.copyOf(this.values, newLength);
        }
        int[] grownTags = this.tags;
        int index = this.count;
        grownTags[index] = tag;
        this.values[index] = value;
        this.count = index + 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof UnknownFieldSet)) {
            return false;
        }
        UnknownFieldSet other = (UnknownFieldSet) obj;
        // Counts must match first; then tags and values are compared pairwise over the used slots,
        // and spare capacity is ignored.
        int size = this.count;
        if (size != other.count) {
            return false;
        }
        int[] ownTags = this.tags;
        int[] otherTags = other.tags;
        boolean tagsEqual;
        int index = 0;
        while (true) {
            if (index >= size) {
                tagsEqual = true;
                break;
            } else if (ownTags[index] != otherTags[index]) {
                tagsEqual = false;
                break;
            } else {
                index++;
            }
        }
        if (!tagsEqual) {
            return false;
        }
        Object[] ownValues = this.values;
        Object[] otherValues = other.values;
        int valueCount = this.count;
        boolean valuesEqual;
        int valueIndex = 0;
        while (true) {
            if (valueIndex >= valueCount) {
                valuesEqual = true;
                break;
            } else if (!ownValues[valueIndex].equals(otherValues[valueIndex])) {
                valuesEqual = false;
                break;
            } else {
                valueIndex++;
            }
        }
        return valuesEqual;
    }

    public final void writeAllFields(ProtoWriter writer) throws IOException {
        // An empty set writes nothing. Otherwise entries go through writeField in the writer's
        // order, so nested groups are expanded.
        if (this.count != 0) {
            if (writer.fieldOrder() == ProtoSyntax.FieldOrder.ASCENDING) {
                for (int index = 0; index < this.count; index++) {
                    writeField(this.tags[index], this.values[index], writer);
                }
                return;
            }
            for (int index = this.count - 1; index >= 0; index--) {
                writeField(this.tags[index], this.values[index], writer);
            }
        }
    }

    @Override
    public final int hashCode() {
        int valuesHash = 17;
        // Uses only count, used tags and value hashes, which keeps it in line with equals. Since
        // 527 = 17 × 31, countHash is (17 × 31 + count) × 31.
        int countHash = (this.count + 527) * 31;
        int[] tagArray = this.tags;
        int tagCount = this.count;
        int tagsHash = 17;
        for (int index = 0; index < tagCount; index++) {
            tagsHash = (tagsHash * 31) + tagArray[index];
        }
        int partialHash = (countHash + tagsHash) * 31;
        Object[] valueArray = this.values;
        int valueCount = this.count;
        for (int index = 0; index < valueCount; index++) {
            valuesHash = (valuesHash * 31) + valueArray[index].hashCode();
        }
        return partialHash + valuesHash;
    }
}
