/*
 * Fixes the Callback type parameter to Integer and adds no members.
 */
package unnamed;

public interface IntCallback extends Callback<Integer> {
}
