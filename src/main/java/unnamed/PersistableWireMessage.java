/*
 * Exposes a message's header and payload, taken from getHeader and getPayload, through the
 * persistence accessors of PersistableMessage. Each part is handed over as a whole array starting
 * at offset 0, and its length is that array's size, so each length call invokes getHeader or
 * getPayload again. An MqttException from either source is rethrown as an
 * MqttPersistenceException.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public abstract class PersistableWireMessage extends MqttToken implements PersistableMessage {
    public PersistableWireMessage(byte id) {
        super(id);
    }

    @Override
    public int getHeaderLength() throws MqttPersistenceException {
        return getHeaderBytes().length;
    }

    @Override
    public int getHeaderOffset() throws MqttPersistenceException {
        return 0;
    }

    @Override
    public byte[] getHeaderBytes() throws MqttPersistenceException {
        try {
            return getHeader();
        } catch (MqttException exception) {
            // Only the underlying cause is wrapped, not the MqttException itself.
            throw new MqttPersistenceException(exception.getCause());
        }
    }

    @Override
    public int getPayloadOffset() throws MqttPersistenceException {
        return 0;
    }

    @Override
    public byte[] getPayloadBytes() throws MqttPersistenceException {
        try {
            return getPayload();
        } catch (MqttException exception) {
            throw new MqttPersistenceException(exception.getCause());
        }
    }

    @Override
    public int getPayloadLength() throws MqttPersistenceException {
        return getPayloadBytes().length;
    }
}
