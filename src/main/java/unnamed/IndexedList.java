/*
 * Adapts an ElementList to IndexedIterator. The size is fixed when the object is constructed, and
 * each element is fetched from the list by index.
 */
package unnamed;

public final class IndexedList<E> extends IndexedIterator<E> {
   public final ElementList<E> list;

   public IndexedList(ElementList<E> list, int index) {
      super(list.size(), index);
      this.list = list;
   }

   @Override
   public final E getElement(int index) {
      return this.list.get(index);
   }
}
