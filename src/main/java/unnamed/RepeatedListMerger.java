/*
 * Merges repeated-list fields addressed by an object and a field offset, reading and writing them
 * through t75. c combines the lists of target and source into target, and b calls s() on the list
 * stored at the offset.
 */
package unnamed;

/**
 * Merges two repeated lists in messages.
 */
public final class RepeatedListMerger extends xv4 {
  public RepeatedListMerger() {
    super(null);
  }

  @Override
  public final <E> void c(Object target, Object source, long offset) {
    gs4<E> builderList = getList(target, offset);
    gs4<E> sourceList = getList(source, offset);

    int size1 = builderList.size();
    int size2 = sourceList.size();

    // Optimize as many cases as we can, including avoiding allocating a new list.
    if (size1 > 0 && size2 > 0) {
      gs4<E> mutableCopy = builderList;
      // When a() is false, the target list is first replaced by e(size1 + size2), which is sized
      // for both lists before appending.
      if (!mutableCopy.a()) {
        mutableCopy = mutableCopy.e(size1 + size2);
      }
      mutableCopy.addAll(sourceList);
      builderList = mutableCopy;
    }

    // With sizes 3 and 2, the target list grown to 5 elements is kept. With sizes 0 and 2, the
    // source list object itself is stored into target, so both then hold the same list.
    sourceList = size1 > 0 ? builderList : sourceList;
    t75.j(target, offset, sourceList);
  }

  @SuppressWarnings("unchecked")
  public static <E> gs4<E> getList(Object target, long offset) {
    return (gs4<E>) t75.F(target, offset);
  }

  @Override
  public final void b(Object target, long offset) {
    gs4<?> list = getList(target, offset);
    list.s();
  }
}
