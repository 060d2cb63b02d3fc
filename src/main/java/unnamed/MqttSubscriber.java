package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A client following one topic (vehicle positions); null when no broker is set. */
public class MqttSubscriber extends LocalSubscriber {
    private final List<MqttMessageListener> listeners = new CopyOnWriteArrayList<>();

    private MqttSubscriber(Context context, String broker) {
        super(context, broker.isEmpty() ? "MAP" : broker);
    }

    public static MqttSubscriber create(Context context, String topic, String broker) {
        if (brokerUrl().isEmpty()) return null;
        MqttSubscriber subscriber = new MqttSubscriber(context, broker);
        subscriber.subscribe(topic, (java.util.function.Consumer<MqttMessage>) message -> {
            for (MqttMessageListener listener : subscriber.listeners) listener.onMessageReceived(message);
        });
        return subscriber;
    }

    public void addListener(MqttMessageListener listener) {
        listeners.add(listener);
    }
}
