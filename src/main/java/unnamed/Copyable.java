/*
 * Combines Duplicable and Cloneable with a copy method that returns another Copyable.
 */
package unnamed;

public interface Copyable extends Duplicable, Cloneable
{
    Copyable copy();
}
