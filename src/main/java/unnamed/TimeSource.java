/*
 * Supplies a start and an end time as long values.
 */
package unnamed;

public interface TimeSource {

    long getStartTime();

    long getEndTime();
}
