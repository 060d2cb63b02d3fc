/*
 * Supplies a TypeAdapter2 for a given Class.
 */
package unnamed;

public interface ClassAdapterFactory {
      TypeAdapter2 getAdapter(Class<?> typeInfo);
}
