/*
 * Exposes whether a connection is up and which target it points to.
 */
package unnamed;

public interface ConnectionHandle {
    abstract boolean isConnected();

    ConnectionTarget getTarget();
}
