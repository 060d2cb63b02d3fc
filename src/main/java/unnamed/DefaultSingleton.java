/*
 * Publishes one shared ComponentDefaults instance through INSTANCE; it declares no members of its
 * own.
 */
package unnamed;

public final class DefaultSingleton implements ComponentDefaults {

    public static final ComponentDefaults INSTANCE = new DefaultSingleton();
}
