/*
 * Declares callbacks that a listener receives at each lifecycle stage of a LifecycleHost, each
 * receiving that host.
 */
package unnamed;

public interface LifecycleListener extends LifecycleObserverBase {
    void onCreate(LifecycleHost owner);
    void onResume(LifecycleHost owner);
    void onPause(LifecycleHost owner);
    void onDestroy(LifecycleHost owner);
    void onStart(LifecycleHost owner);
    void onStop(LifecycleHost owner);
}
