package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentalix.java_beans.ControlBeanEvent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The app's MQTT client (paho) on the broker named by the system property mqtt.url (e.g.
 * tcp://127.0.0.1:1883); without it nothing connects. Messages of subscribed topics reach their
 * listener on the main thread.
 */
public class LocalSubscriber implements MqttCallbackExtended {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    protected final MqttAsyncClient client;
    protected final Map<String, Consumer<MqttMessage>> topics = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMqttToken connecting;
    private ControlBeanEvent subscribeEvent;
    public String projectId = "";

    public static String brokerUrl() {
        return System.getProperty("mqtt.url", "");
    }

    public LocalSubscriber(Context context, String clientName) {
        MqttAsyncClient c = null;
        try {
            if (!brokerUrl().isEmpty()) {
                c = new MqttAsyncClient(brokerUrl(), clientName.substring(0, Math.min(8, clientName.length())) + "-" + Long.toHexString(System.nanoTime()), new MemoryPersistence());
                c.setCallback(this);
            }
        } catch (MqttException e) {
            ErrorLogger.log(e);
        }
        client = c;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public synchronized IMqttToken connect() {
        if (client != null && !client.isConnected() && (connecting == null || connecting.isComplete())) {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            try {
                connecting = client.connect(options);
            } catch (MqttException e) {
                ErrorLogger.log(e);
            }
        }
        return connecting;
    }

    public void connect(String projectId) {
        this.projectId = projectId;
        connect();
    }

    private void awaitConnection() throws MqttException {
        if (client == null) throw new MqttException(MqttException.REASON_CODE_SERVER_CONNECT_ERROR);
        IMqttToken token = connect();
        if (!client.isConnected() && token != null) token.waitForCompletion(10000);
        if (!client.isConnected()) throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
    }

    public void publish(String topic, String payload, int qos, boolean retained) throws MqttException {
        awaitConnection();
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), qos, retained).waitForCompletion(10000);
    }

    /** Sends for the project; a failure is logged, not thrown. */
    public void publish(String projectId, String topic, String payload) {
        try {
            this.projectId = projectId;
            publish(topic, payload, 1, false);
        } catch (MqttException e) {
            AppLogger.logError("Unable to publish on " + topic, e);
        }
    }

    public void subscribe(String topic, MqttMessageListener listener) {
        subscribe(topic, (Consumer<MqttMessage>) listener::onMessageReceived);
    }

    public void subscribe(String topic, MqttListener listener) {
        subscribe(topic, (Consumer<MqttMessage>) listener::onDataReceived);
    }

    protected void subscribe(String topic, Consumer<MqttMessage> listener) {
        topics.put(topic, listener);
        if (isConnected()) subscribeOnBroker(topic);
        else connect();
    }

    /** Subscribes again to every topic taken so far. */
    public void subscribe() {
        if (!isConnected()) connect();
        else for (String topic : topics.keySet()) subscribeOnBroker(topic);
    }

    private void subscribeOnBroker(String topic) {
        try {
            client.subscribe(topic, 1);
        } catch (MqttException e) {
            ErrorLogger.log(e);
        }
    }

    public void unsubscribe(String topic) {
        topics.remove(topic);
        try {
            if (isConnected()) client.unsubscribe(topic);
        } catch (MqttException e) {
            ErrorLogger.log(e);
        }
    }

    public void setSubscribeEvent(ControlBeanEvent event) {
        subscribeEvent = event;
    }

    public ControlBeanEvent getLastEvent() {
        return subscribeEvent;
    }

    public void disconnect() {
        topics.clear();
        try {
            if (isConnected()) client.disconnect().waitForCompletion(5000);
        } catch (MqttException e) {
            ErrorLogger.log(e);
        }
    }

    public void close() {
        disconnect();
        try {
            if (client != null) client.close();
        } catch (MqttException e) {
            ErrorLogger.log(e);
        }
    }

    protected void onStatusChanged(int status) {
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        for (String topic : topics.keySet()) subscribeOnBroker(topic);
        handler.post(() -> onStatusChanged(1));
    }

    @Override
    public void connectionLost(Throwable cause) {
        handler.post(() -> onStatusChanged(0));
    }

    @Override
    public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
        for (Map.Entry<String, Consumer<MqttMessage>> entry : topics.entrySet()) {
            if (MqttTopic.isMatched(entry.getKey(), topic)) {
                Consumer<MqttMessage> listener = entry.getValue();
                handler.post(() -> listener.accept(new MqttMessage(topic, message)));
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
