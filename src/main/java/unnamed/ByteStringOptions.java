package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list of byte strings together with a prefix trie of their indexes, encoded as ints.
 */
public final class ByteStringOptions extends AbstractList<ByteString>
        implements RandomAccess {
    /**
     * Kept in the caller's order; the non-negative values in trie are indexes into this array.
     */
    public final ByteString[] byteStrings;

    /**
     * The trie built by {@link #of}, encoded as ints.
     */
    public final int[] trie;

    public ByteStringOptions(ByteString[] byteStrings, int[] trie) {
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    /**
     * Build a trie node and its children by recursing into itself.
     * @param offset : The position of trieBytes within the whole trie, in ints.
     * @param trieBytes : The buffer the node is written to.
     * @param toIndex : The position in the strings at which this node starts.
     * @param strings : The sorted strings.
     * @param fromIndex : The start index of the range of strings.
     * @param indexedValues : The end index of the range of strings.
     * @param trie : The original index of each sorted string.
     */
    public static void buildTrie(long offset, Buffer trieBytes, int toIndex, List<ByteString> strings,
                          int fromIndex, int indexedValues, List<Integer> trie) {
        // The range must hold at least one string.
        if (fromIndex < indexedValues) {
            // no-op;
        } else {
            throw new AssertionError();
        }
        // Throws an AssertionError if a string is shorter than toIndex
        for (int i = fromIndex;  i < indexedValues; i++) {
            if (! (strings.get(i).size() >= toIndex)) {
                throw new AssertionError();
            }
        }

        ByteString out = strings.get(fromIndex);
        // The last string of the sorted range. If its byte at toIndex equals the first string's,
        // every string between shares that byte too.
        ByteString firstString = strings.get(indexedValues - 1);
        int consumedElementId;
        int start;

        // If the first string is fully consumed, record its index and continue with the next string.
        if (toIndex == out.size()) {
            // A string ending exactly here is recorded in the node header. Another string always
            // follows it, because the caller writes a lone ending string as a leaf index, so
            // strings.get(start) stays in range.
            consumedElementId = trie.get(fromIndex);
            start = fromIndex + 1;
            out = strings.get(start);
        } else {
            consumedElementId = -1;
            start = fromIndex;
        }

        // See whether the first and last strings differ at this position.
        if (out.getByte(toIndex) == firstString.getByte(toIndex)) {
            // Walk passed the longest common sequence.
            int i;
            int rangeLimit = Math.min(out.size(), firstString.size()); // Length of the smaller string
            for (i = toIndex;
                 i < rangeLimit && out.getByte(i) == firstString.getByte(i);
                 i++) {
            }
            int commonLength = i - toIndex;
            // The child starts after 2 header ints, commonLength byte ints and 1 next-slot int.
            // E.g. "abc","abd" at offset 0 give -2, -1, 'a', 'b', -5, then at 5 the child 2, -1,
            // 'c', 'd', 0, 1.
            long childOffset
                    = offset + trieSize(trieBytes) + 2 + commonLength + 1;

            // A negative count marks a scan node, and select nodes write a positive count.
            // commonLength is at least 1 because the bytes at toIndex matched.
            trieBytes.writeInt(-commonLength);
            trieBytes.writeInt(consumedElementId);

            for (i = 0; i < commonLength; i++) {
                trieBytes.writeInt(out.getByte(toIndex + i) & 0xFF);
            }

            // With one string left, all its remaining bytes are in this node, so the slot holds
            // its index rather than a child pointer.
            if (indexedValues == start + 1) { // Handle the end of the string.
                if (!(toIndex + commonLength == strings.get(start).size())) {
                    throw new AssertionError();
                }
                trieBytes.writeInt(trie.get(start));
                return;
            }
            // Else, continue in a child node
            Buffer buffer = new Buffer();
            // Child pointers are stored negated so they never collide with string indexes, which
            // are non-negative.
            trieBytes.writeInt((int) ((childOffset + trieSize(buffer)) * -1L));
            buildTrie(childOffset, buffer, toIndex + commonLength, strings, start, indexedValues, trie);
            trieBytes.write(buffer, buffer.size());
        } else { // We can find options easily by walking the characters in our string.
            int childSize = 1;
            for (int i = start + 1; i < indexedValues; i++) {
                // Sorting makes equal bytes at toIndex adjacent, so this counts distinct bytes.
                // The result is at least 2, since the first and last strings differ.
                if (strings.get(i - 1).getByte(toIndex) != strings.get(i).getByte(toIndex)) {
                    childSize++;
                }
            }
            // This is 2 header ints plus one byte int and one next-slot int per child.
            long childOffset = offset
                    + trieSize(trieBytes) + 2 + childSize * 2;

            trieBytes.writeInt(childSize);
            trieBytes.writeInt(consumedElementId);

            for (int i = start; i < indexedValues; i++) {
                byte byteCh = strings.get(i).getByte(toIndex);
                if (i == start || byteCh != strings.get(i - 1).getByte(toIndex)) {
                    trieBytes.writeInt(byteCh & 0xFF);
                }
            }

            Buffer buffer = new Buffer();
            for (int i = start; i < indexedValues; ) {
                byte byteCh = strings.get(i).getByte(toIndex);
                int rangeStart = i;
                for (i++; i < indexedValues; i++) {
                    if (byteCh != strings.get(i).getByte(toIndex)) break;
                }
                // A single string ending right after this byte needs no child node.
                if (rangeStart + 1 == i && toIndex + 1 == strings.get(rangeStart).size()) {
                    trieBytes.writeInt(trie.get(rangeStart));
                } else {
                    // Points past the siblings already written to buffer.
                    trieBytes.writeInt((int) ((childOffset + trieSize(buffer)) * -1L));
                    buildTrie(childOffset, buffer, toIndex + 1, strings, rangeStart, i, trie);
                }
            }
            trieBytes.write(buffer, buffer.size()); // Append the child nodes
        }
    }

    public static int trieSize(Buffer buffer) {
        // Every entry is written with writeInt, so each int takes 4 bytes.
        return (int) (buffer.size() / 4L); // Size of the buffer in ints
    }

    /** Returns a prefix tree for {@code byteStrings}. */
    public static ByteStringOptions of(ByteString... byteStrings) {
        if (byteStrings.length == 0) {
            // A select node with no children and no consumed string.
            return new ByteStringOptions(new ByteString[0], new int[]{0, -1});
        }

        // Sort a copy by their contents.
        List<ByteString> byteStringList = new ArrayList<>(Arrays.asList(byteStrings));
        Collections.sort(byteStringList);

        // Map each position in the sorted list to the original array index.
        List<Integer> indexedValues = new ArrayList<>();
        for (int i = 0, max = byteStringList.size(); i < max; i++){
            indexedValues.add(-1);
        }
        for (int i = 0, size = byteStringList.size(); i < size; i++) {
            // A duplicate leaves one slot at -1, but duplicates are rejected below.
            indexedValues.set(
                    Collections.binarySearch(byteStringList, byteStrings[i]),
                    i);
        }

        // After sorting, an empty string could only be first.
        if (byteStringList.get(0).size() == 0) {
            throw new IllegalArgumentException("the empty byte string is not a supported option");
        }

        // Drop strings whose prefix comes earlier in the original order; they can never be matched.
        for (int i = 0; i < byteStringList.size(); ) {
            ByteString prefix = byteStringList.get(i);
            for (int j = i + 1; j < byteStringList.size(); j++) {
                ByteString byteString = byteStringList.get(j);
                // Sorting puts every extension of prefix directly after it, so the first non-match
                // ends the run.
                if (!byteString.startsWith(prefix)) break;
                if (byteString.size() == prefix.size()) {
                    throw new IllegalArgumentException("duplicate option: " + byteString);
                }
                if (indexedValues.get(j) > indexedValues.get(i)) {
                    // Both lists shrink together so positions stay aligned, and j-- re-examines
                    // the element shifted into j.
                    byteStringList.remove(j);
                    indexedValues.remove(j);
                    j--;
                }
            }
            i++;
        }

        // Encode the trie as ints.
        Buffer bytes = new Buffer();
        buildTrie(0, bytes, 0, byteStringList, 0, byteStringList.size(), indexedValues);

        int[] trieInts = new int[trieSize(bytes)];
        for (int i = 0; i < trieInts.length; i++) {
            trieInts[i] = (int) bytes.readInt();
        }
        // Every int written must be read back.
        if (!bytes.exhausted()) throw new AssertionError();

        // A copy in the caller's order, so trie indexes select the same strings get() returns.
        return new ByteStringOptions(byteStrings.clone(), trieInts);
    }

    @Override
    public ByteString get(int index) {
        return byteStrings[index];
    }

    @Override
    public final int size() {
        return byteStrings.length;
    }
}
