/*
 * Base for observables of R that hold a final Source of T.
 */
package unnamed;

public abstract class SourceWrapper<T, R> extends Observable2<R> {
    public final Source<T> source;

    public SourceWrapper(Source<T> source) {
        this.source = source;
    }
}
