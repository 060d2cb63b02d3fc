package unnamed;

public final class CachedHashMap<K, V> extends ResponseMap<K, V> {
    public int mCachedKeySetHashCode;

    @Override
    public void clear() {
        mCachedKeySetHashCode = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // Zero stands for "not yet computed", so a map whose real hash is 0 is recomputed on each
        // call.
        if (mCachedKeySetHashCode == 0) {
            mCachedKeySetHashCode = super.hashCode();
        }
        return mCachedKeySetHashCode;
    }

    @Override
    public void putAll(MapSource<? extends K, ? extends V> array) {
        mCachedKeySetHashCode = 0;
        super.putAll(array);
    }

    @Override
    public V removeAt(int index) {
        mCachedKeySetHashCode = 0;
        return super.removeAt(index);
    }

    @Override
    public V setValueAt(int index, V value) {
        mCachedKeySetHashCode = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K key, V value) {
        mCachedKeySetHashCode = 0;
        return super.put(key, value);
    }
}
