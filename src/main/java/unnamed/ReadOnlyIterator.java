/*
 * Base for wv4 iterators that reject remove and delegate next to a().
 */
package unnamed;

public abstract class ReadOnlyIterator implements wv4 {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return a();
    }
}
