/*
 * Keeps the ControllerHost it is given in a public final field.
 */
package unnamed;

public final class DelegatingWrapper implements Holder {
    public final ControllerHost delegate;

    public DelegatingWrapper(ControllerHost delegate) {
        this.delegate = delegate;
    }
}
