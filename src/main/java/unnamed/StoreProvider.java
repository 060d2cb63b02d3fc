/*
 * Declares a single accessor that returns a ViewModelStore.
 */
package unnamed;

public interface StoreProvider<T> {
    ViewModelStore getStore();
}
