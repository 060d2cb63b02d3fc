/*
 * Marker interface with no methods, carrying only a MessageType type parameter.
 */
package unnamed;

public interface TypedMessageMarker<MessageType> {}
