/*
 * Lists field kinds, each carrying its default value; ENUM and MESSAGE default to null.
 */
package unnamed;

public enum ProtoFieldType {

    INT(0),
    LONG(0L),
    FLOAT(0f),
    DOUBLE(0d),
    BOOLEAN(false),
    STRING(""),
    BYTE_STRING(kx4.e),
    ENUM(null),
    MESSAGE(null);

    public final Object defaultValue;

    ProtoFieldType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
