/*
 * Immutable settings that describe a configuration source and act as a factory for typed, cached
 * flags. Each create method passes this whole instance to ConfigCache along with a flag name and a
 * default value. withPrefix returns a new instance and leaves this one unchanged, so one instance
 * can be shared.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public final class ConfigFlags {

    public final Uri uri;
    public final String account;
    public final String prefix;
    public final String suffix;
    public final boolean skipGServices;
    public final boolean hasSyncFlag;
    public final boolean hasDefaultFlag;
    public final boolean isTrusted;

    public ConfigFlags(Uri uri) {

        // Defaults are no account, an empty prefix and suffix, and all four switches off.
        this(null, uri, "", "", false, false, false, false, null);

    }

    public ConfigFlags(String account, Uri uri, String prefix, String suffix,
                        boolean skipGServices, boolean hasSyncFlag,
                        boolean hasDefaultFlag, boolean isTrusted,
                        ContextFunction<Context, Boolean> buildType) {
        this.account = account;
        this.uri = uri;
        this.prefix = prefix;
        this.suffix = suffix;
        this.skipGServices = skipGServices;
        this.hasSyncFlag = hasSyncFlag;
        this.hasDefaultFlag = hasDefaultFlag;
        this.isTrusted = isTrusted;
    }

    public final ConfigCache<Long> createLongFlag(String interceptedUri, long defaultValue) {
        return ConfigCache.ofLong(this, interceptedUri, defaultValue, true);
    }

    public final ConfigFlags withPrefix(String prefix) {
        // A prefix cannot be combined with skipGServices, so this throws IllegalStateException
        // instead of returning a copy that carries both.
        if (this.skipGServices) {
            throw new IllegalStateException("Cannot set GServices prefix and skip GServices");
        } else {
            // Copies every other field unchanged into the new instance.
            return new ConfigFlags(this.account, this.uri, prefix, this.suffix, this.skipGServices, this.hasSyncFlag, this.hasDefaultFlag, this.isTrusted, (ContextFunction) null);
        }
    }
    public final ConfigCache<Boolean> createBooleanFlag(String interceptedUri, boolean defaultValue) {
        return ConfigCache.ofBoolean(this, interceptedUri, defaultValue, true);
    }

}
