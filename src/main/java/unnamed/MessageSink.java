/*
 * Receives topic changes, reports enablement, and accepts batches of WorkItem objects.
 */
package unnamed;

public interface MessageSink {
    void onTopicChanged(String topic);
    boolean isEnabled();
    void publishAll(WorkItem... specs);
}
