/*
 * A Nullable annotation built in code and shared as INSTANCE, which withMarker places at the front
 * of an annotation array that lacks one. With no members, equals checks only the type and hashCode
 * is 0, matching the annotation contract.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class DefaultAnnotationMarker implements Nullable {
    public static final Nullable INSTANCE = new DefaultAnnotationMarker();

    // Prepends the marker unless the annotations already contain one
    public static Annotation[] withMarker(Annotation[] result) {
        if (AnnotationUtils.isAnnotationPresent(result, Nullable.class)) {
            return result;
        }
        // Two annotations in gives three out, with the marker at index 0 and the originals shifted
        // up by one.
        Annotation[] newAnnotations = new Annotation[(result.length + 1)];
        newAnnotations[0] = INSTANCE;
        System.arraycopy(result, 0, newAnnotations, 1, result.length);
        return newAnnotations;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Nullable.class;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Nullable;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "@" + Nullable.class.getName() + "()";
    }
}
