/*
 * Probes at class load for a runtime class and a Robolectric class; any Throwable while loading
 * yields null.
 */
package unnamed;

public final class ClassProbe {

  public static final Class<?> MEMORY_CLASS =
      loadClassOrNull("libcore.io.Memory");

  public static final boolean IS_ROBOLECTRIC =
      loadClassOrNull("org.robolectric.Robolectric") != null;

  /**
   * True only when the runtime class loaded and Robolectric did not.
   */
  public static boolean isAndroidRuntime() {
    return MEMORY_CLASS != null && !IS_ROBOLECTRIC;
  }

  public static Class<?> getMemoryClass() {
    return MEMORY_CLASS;
  }

  @SuppressWarnings("unchecked")
  public static <T> Class<T> loadClassOrNull(String className) {
    try {
      return (Class<T>)  Class.forName(className);
    } catch (Throwable e) {
      return null;
    }
  }
}
