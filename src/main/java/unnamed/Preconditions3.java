/*
 * Holds a positive-integer check and a shared no-op transformer.
 */
package unnamed;

public final class Preconditions3 {

  /**
   * Returns x unchanged for inline use; zero or negative input throws with the name and value.
   */
  public static int checkPositive(int x, String varName) {
    if (x <= 0) {
      throw new IllegalArgumentException(
          varName + " > 0 required but it was " + x);
    }

    return x;
  }

  public static final Transformer2<Object, Object> NO_OP =
      new NoOpFunction();

  public static final class NoOpFunction
      implements Transformer2<Object, Object> {

  }
}
