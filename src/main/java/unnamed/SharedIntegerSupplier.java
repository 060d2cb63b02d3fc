/*
 * Supplies the value of ui0.c() through the zl0 interface, using one shared instance held in a
 * nested class.
 */
package unnamed;

public final class SharedIntegerSupplier implements zl0<Integer> {

    /**
     * Provides the singleton instance of this class.
     */
    public static SharedIntegerSupplier getInstance() {
        return Holder.instance();
    }

    /**
     * Supplies the shared integer value.
     */
    public static int getValue() {
        return ui0.c();
    }

    @Override
    public Integer get() {
        // Boxes the int returned by getValue.
        return getValue();
    }

    /**
     * INSTANCE is created when Holder is first initialized, on the first call to getInstance.
     */
    public static final class Holder {
        public static final SharedIntegerSupplier INSTANCE = new SharedIntegerSupplier();

        public static SharedIntegerSupplier instance() {
            return INSTANCE;
        }
    }
}
