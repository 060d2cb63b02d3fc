/*
 * A growable array-backed list. e holds the elements and f counts those in use, so slots from f up
 * to e.length are spare capacity. Each mutating method calls h() first and then bumps modCount,
 * and index checks go through l, which builds its message with m. g is one shared empty instance
 * on which s() runs once at class load, and n hands it out.
 */
package unnamed;

import java.util.Arrays;
import java.util.RandomAccess;

public final class pa5<E> extends xs4<E> 
    implements RandomAccess
{
    public static final pa5<Object> g = new pa5<Object>(new Object[0], 0);
    static {
        g.s();
    }

    @SuppressWarnings("unchecked")
    public static <E> pa5<E> n() {
        return (pa5<E>) g;
    }

    public E[] e;
    public int f;

    public pa5(E[] storage, int initialSize) {
    	e = storage;
    	this.f = initialSize;
    }

    @Override
    public final boolean add(E element) {

        h();
        if (f == e.length) {
        	// Grows to f*3/2+1 slots: 0 becomes 1, 4 becomes 7 and 10 becomes 16, so the +1 lets
        	// an empty array grow.
        	e = Arrays.copyOf(e, f * 3 / 2 + 1);
        }

        e[f++] = element;
        modCount++;
        return true;
    }

    @Override
    public final r25 e(int capacity) {
        // A capacity below the current size throws. Otherwise the elements are copied into a fresh
        // array of exactly that capacity, padded with nulls, and keep the same size.
        if (capacity < f) {
            throw new IllegalArgumentException();
        }

        return new pa5<E>((E[]) Arrays.copyOf(e, capacity), f);
    }

    @Override
    public final E get(int index) {
        l(index);
        return e[index];
    }

    public final void l(int index) {
        if (index < 0 || index >= f) {
            throw new IndexOutOfBoundsException(m(index));
        }
    }

    public final String m(int index) {
        int s = f;
        // Gives, for example, "Index:5, Size:3".
        return new StringBuilder(35).append("Index:").append(index)
                .append(", Size:").append(s).toString();
    }

    @Override
    public final E remove(int index) {
        h();
        l(index);
        E t =  e[index];
        // Removing the last element needs no shift; only the count drops.
        if (index < f - 1) {
            System.arraycopy(
                e, 
                index + 1, 
                e, 
                index, 
                f - index - 1);
        }
        f--;
        modCount++;
        return t;
    }

    @Override
    public final E set(int index, E element) {
        h();
        l(index);
        E p = e[index];
        e[index] = element;
        modCount++;
        return p;
    }

    @Override
    public final int size() {
        return f;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void add(int index, E element) {
        h();
        if (index < 0 || index > f) {
            throw new IndexOutOfBoundsException(m(index));
        }

        if (f < e.length) {
            System.arraycopy(e, index, e, index + 1, f - index);
        } else {
            // When full, the elements are copied into a larger array in two pieces that leave slot
            // index open, so each element moves only once.
            Object[] newArray = new Object[f * 3 / 2 + 1];
            System.arraycopy(e, 0, newArray, 0, index);
            System.arraycopy(e, index, newArray, index + 1, f - index);
            e = (E[]) newArray;
        }

        e[index] = element;
        f++;
        modCount++;
    }
}
