/*
 * Keeps persisted messages in memory. open creates a fresh table, dropping anything stored before,
 * and until the first open every method except close throws MqttPersistenceException. close only
 * empties the table and keeps it, so later calls still succeed on an empty store.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * Keeps persisted messages in a {@link Hashtable} on the Java heap.
 */
public class HashtableMqttStore implements MqttPersistence {
	public Hashtable<String, PersistableMessage> messages;

	public HashtableMqttStore() {
	}

	/**
	 * A null table means open has never been called.
	 */
	public final void ensureOpen() throws MqttPersistenceException {
		if (messages == null) {
			throw new MqttPersistenceException();
		}
	}

	@Override
	public void clear() throws MqttPersistenceException {
		ensureOpen();
		messages.clear();
	}

	@Override
	public void close() throws MqttPersistenceException {
		if (messages != null) {
			messages.clear();
		}
	}

	@Override
	public boolean containsKey(String key) throws MqttPersistenceException {
		ensureOpen();
		return messages.containsKey(key);
	}

	@Override
	public PersistableMessage get(String key) throws MqttPersistenceException {
		ensureOpen();
		return messages.get(key);
	}

	@Override
	public Enumeration<String> keys() throws MqttPersistenceException {
		ensureOpen();
		return messages.keys();
	}

	@Override
	public void open(String clientId, String serverURI)
	throws MqttPersistenceException {
		messages = new Hashtable<>();
	}

	@Override
	public void put(String key, PersistableMessage persistable) throws MqttPersistenceException {
		ensureOpen();
		// Hashtable rejects null keys and values with NullPointerException; an existing key is
		// overwritten.
		messages.put(key, persistable);
	}

	@Override
	public void remove(String key) throws MqttPersistenceException {
		ensureOpen();
		messages.remove(key);
	}


}
