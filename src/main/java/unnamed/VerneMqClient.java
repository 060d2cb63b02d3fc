package unnamed;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The shared IoT client of projects whose IOT client is VERNEMQ; its topics' data goes to every listener. */
public class VerneMqClient extends LocalSubscriber {
    private static VerneMqClient instance;
    private final List<MqttListener> listeners = new CopyOnWriteArrayList<>();

    private VerneMqClient(Context context) {
        super(context, "VERNEMQ");
    }

    public static synchronized VerneMqClient getInstance(Context context) {
        if (instance == null) instance = new VerneMqClient(context.getApplicationContext());
        return instance;
    }

    public void addListener(MqttListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void subscribe(String topic) {
        subscribe(topic, (java.util.function.Consumer<MqttMessage>) message -> {
            for (MqttListener listener : listeners) listener.onDataReceived(message);
        });
    }

    public void publish(String topic, String payload) throws MqttException {
        publish(topic, payload, 1, false);
    }

    @Override
    protected void onStatusChanged(int status) {
        for (MqttListener listener : listeners) listener.onStatusChanged(status);
    }
}
