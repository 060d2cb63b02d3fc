/*
 * Iterates a SortedArrayMap's entries. It first returns every entry from overflowEntries(map),
 * then walks the entry list from its last index down to 0. remaining starts at the list size and
 * drops by one each time a list entry is returned. hasNext stays true while remaining lies between
 * 1 and the list's current size, or while overflow entries remain. remove is not supported.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ReverseEntryIterator implements Iterator {
  public int remaining;
  public Iterator entryIterator;
  public final SortedArrayMap map;

  public ReverseEntryIterator(SortedArrayMap map) {
    this.map = map;
    this.remaining = SortedArrayMap.entryList(map).size();
  }

  /**
   * The overflow iterator is created on first use, so overflowEntries is read when iteration
   * starts rather than at construction.
   */
  public final Iterator getEntryIterator() {
    if (this.entryIterator == null) {
      this.entryIterator = SortedArrayMap.overflowEntries(this.map).entrySet().iterator();
    }
    return this.entryIterator;
  }

  public final boolean hasNext() {
    if (this.remaining > 0 && this.remaining <= SortedArrayMap.entryList(this.map).size()) {
      return true;
    }
    return getEntryIterator().hasNext();
  }

  public final Object next() {
    if (getEntryIterator().hasNext()) {
      return (Map.Entry) getEntryIterator().next();
    }
    List entries = SortedArrayMap.entryList(this.map);
    // With a list of 3 entries, successive calls return indexes 2, 1 and then 0.
    int i = this.remaining - 1;
    this.remaining = i;
    return (Map.Entry) entries.get(i);
  }

  public final void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * The accessor argument is ignored; this simply delegates to the one-argument constructor.
   */
  public ReverseEntryIterator(SortedArrayMap map, SortedArrayMapAccessor accessor) {
    this(map);
  }
}
