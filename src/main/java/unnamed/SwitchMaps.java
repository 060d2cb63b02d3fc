/*
 * Each array is indexed by an enum constant's ordinal and holds that constant's case number;
 * constants not listed keep 0.
 */
package unnamed;

// Ordinal lookup tables for switch statements over JavaType and FieldCollection.
public final class SwitchMaps {
    public static final int[] $SwitchMap$unnamed$JavaType = new int[JavaType.values().length];
    public static final int[] $SwitchMap$unnamed$FieldCollection;

    static {
        // Each assignment is guarded on its own, so a constant missing from the enum at run time
        // skips only its own entry, leaving that slot 0.
        try {
            $SwitchMap$unnamed$JavaType[JavaType.BYTE_STRING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JavaType[JavaType.MESSAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JavaType[JavaType.STRING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from FieldCollection.values() so every ordinal has a slot; MAP, VECTOR and SCALAR
        // get cases 1, 2 and 3.
        $SwitchMap$unnamed$FieldCollection = new int[FieldCollection.values().length];
        try {
            $SwitchMap$unnamed$FieldCollection[FieldCollection.MAP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FieldCollection[FieldCollection.VECTOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FieldCollection[FieldCollection.SCALAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
