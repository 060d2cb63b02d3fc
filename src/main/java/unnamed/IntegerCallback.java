/*
 * Fixes the generic callback's value type to Integer without adding members.
 */
package unnamed;

public interface IntegerCallback extends Callback<Integer> {
}
