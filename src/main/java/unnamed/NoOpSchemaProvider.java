package unnamed;

/**
 * A {@link qy4} that does not support any classes.
 */
public final class NoOpSchemaProvider implements qy4 {
  /**
   * Reports every class as unsupported, so b should never be reached.
   */
  @Override
  public final boolean a(Class<?> messageType) {
    return false;
  }

  @Override
  public final vy4 b(Class<?> messageType) {
    throw new IllegalStateException("This should never be called.");
  }
}
