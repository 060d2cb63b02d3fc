/*
 * Single-method contract that takes a stack trace array and returns a filtered array of elements.
 */
package unnamed;

public interface StackTraceFilter {
  public StackTraceElement[] filter(StackTraceElement[] stackTraceElements);
}
