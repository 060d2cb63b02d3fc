/*
 * Builds a fresh ContextConfig on every get() call by pulling one value from each of three
 * providers, in context, string, integer order.
 */
package unnamed;

import android.content.Context;

public final class ContextStringIntProvider implements ValueFactory<ContextConfig> {
    public final ValueProvider<Context> contextProvider;
    public final ValueProvider<String> stringProvider;
    public final ValueProvider<Integer> intProvider;

    public ContextStringIntProvider(ValueProvider<Context> contextProvider, ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.intProvider = intProvider;
    }

    public static ContextStringIntProvider create(ValueProvider<Context> contextProvider, ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
        return new ContextStringIntProvider(contextProvider, stringProvider, intProvider);
    }

    public static ContextConfig newInstance(Context context, String string, int number) {
        return new ContextConfig(context, string, number);
    }

    @Override
    public ContextConfig get() {
        // The integer provider's value is unboxed, so a null from it throws NullPointerException
        // before any config is created.
        return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
    }
}
