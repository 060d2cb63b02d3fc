/*
 * Abstract subtype of kx4 whose subclasses must implement compareAt(kx4, int, int).
 */
package unnamed;

public abstract class AbstractRangeChecker extends kx4 {
    public abstract boolean compareAt(kx4 other, int i, int length);
}
