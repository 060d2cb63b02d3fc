/*
 * Null checks that throw at once: checkSet raises IllegalStateException naming the type, and the
 * other two raise NullPointerException.
 */
package unnamed;

import java.util.Objects;

/**
 * Null checks for arguments and builder state.
 */
public final class Preconditions2 {

    /**
     * The message uses the canonical type name, so an unset String gives "java.lang.String must be
     * set".
     */
    public static <T> void checkSet(T fieldRef, Class<T> fieldType) {
        if (fieldRef == null) {
            throw new IllegalStateException(fieldType.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T value, String message) {
        if(value==null)
            throw new NullPointerException(message);
        return value;
    }
}
