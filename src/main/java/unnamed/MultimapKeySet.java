/*
 * Provides the key view of a multimap whose backing map holds a collection of values for each key.
 * Removing a key here also empties its value collection and lowers the multimap's total size.
 * Containment, equality and hashing all delegate to the backing map's key set.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MultimapKeySet extends MapKeySet {
   public final MapBasedMultimap multimap;

   public MultimapKeySet(MapBasedMultimap multimap, Map map) {
      super(map);
      this.multimap = multimap;
   }

   @Override
   public final void clear() {
      // Clears through this set's own iterator, so each removal goes through KeySetIterator
      // instead of the map directly.
      IteratorUtils.clear(this.iterator());
   }

   @Override
   public final boolean containsAll(Collection<?> collection) {
      return map.keySet().containsAll(collection);
   }

   @Override
   public final boolean equals(Object other) {
      return this == other || map.keySet().equals(other);
   }

   @Override
   public final int hashCode() {
      return map.keySet().hashCode();
   }

   @Override
   public final Iterator iterator() {
      Iterator entries = map.entrySet().iterator();
      return new KeySetIterator(this, entries);
   }

   @Override
   public final boolean remove(Object key) {
      Collection values = (Collection)map.remove(key);
      int count = 0;
      if (values != null) {
         count = values.size();
         // The detached collection is emptied, and its size is subtracted, so the multimap's total
         // stays in step with the values it still holds.
         values.clear();
         MapBasedMultimap.subtractSize(multimap, count);
      }

      boolean removed;
      // A key mapped to an empty collection reports false even though it has been removed from the
      // map.
      if (count > 0) {
         removed = true;
      } else {
         removed = false;
      }

      return removed;
   }
}
