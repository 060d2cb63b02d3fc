/*
 * Records suppressed throwables for each original throwable, with the same argument rules as
 * Throwable.addSuppressed.
 */
package unnamed;

public final class ThrowableSuppressor extends SuppressionStrategy {
    public final ThrowableListStore suppressedLog = new ThrowableListStore();

    @Override
    public final void addSuppressed(Throwable original, Throwable suppressed) {
        // This check runs before the null check, so passing null for both arguments raises
        // IllegalArgumentException rather than NullPointerException.
        if (suppressed == original) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        if (suppressed == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
        suppressedLog.getList(original, true).add(suppressed);
    }
}
