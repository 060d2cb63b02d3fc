package unnamed;

/** IoT client events for the form: received data and connection state (1 connected, 0 lost). */
public interface MqttListener {
    void onDataReceived(MqttMessage message);

    void onStatusChanged(int status);
}
