/*
 * Immutable holder for a configuration change: whether recreation is wanted, and the new
 * Configuration, which is null when the one-argument constructor is used.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigChangeEvent {

    public final Configuration newConfig;
    public final boolean shouldRecreate;

    public ConfigChangeEvent(boolean shouldRecreate, Configuration newConfig) {
        this.shouldRecreate = shouldRecreate;
        this.newConfig = newConfig;
    }

    public ConfigChangeEvent(boolean shouldRecreate) {
        this.shouldRecreate = shouldRecreate;
        this.newConfig = null;
    }
}
