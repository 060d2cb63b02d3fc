package unnamed;

import okio.ByteString;

/** A message received on a subscribed topic: the topic and the broker's message. */
public class MqttMessage {
    private final String topic;
    private final org.eclipse.paho.client.mqttv3.MqttMessage message;

    public MqttMessage(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public org.eclipse.paho.client.mqttv3.MqttMessage getMessage() { return message; }

    public String getTopic() { return topic; }

    public ByteString getPayload() { return ByteString.of(message.getPayload()); }

    @Override
    public String toString() { return topic + ": " + message; }
}
