package unnamed;

public interface MqttMessageListener {
    void onMessageReceived(MqttMessage message);
}
