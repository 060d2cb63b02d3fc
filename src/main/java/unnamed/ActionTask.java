/*
 * Adapts a map idle listener into a dispatchable callback whose dispatch simply calls the
 * listener's onIdle.
 */
package unnamed;

public final class ActionTask extends CallbackBase {
    public final MapHandle.MapIdleListener callback;

    public ActionTask(MapHandle mapHandle, MapHandle.MapIdleListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void dispatch() {
        this.callback.onIdle();
    }
}
