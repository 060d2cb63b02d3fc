/*
 * Exposes one accessor that returns a Set of ui2 values.
 */
package unnamed;

import java.util.Set;

public interface ComponentSetProvider {
    Set<ui2> getProviders();
}
