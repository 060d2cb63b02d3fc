/*
 * Declares an active flag and an accessor returning a Duplicable.
 */
package unnamed;

public interface StatefulHolder {
    boolean isActive();

    Duplicable getInfo();
}
