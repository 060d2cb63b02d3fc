/*
 * Exposes one shared LogManager instance through a static field.
 */
package unnamed;

public class LogHolder<MessageType extends MessageBase> {
    public static final LogManager logger = LogManager.getInstance();
}
