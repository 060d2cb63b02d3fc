/*
 * Gives callers a single reading of elapsed time in milliseconds.
 */
package unnamed;

public interface ClockSource {
    long elapsedMillis();
}
