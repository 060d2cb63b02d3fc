/*
 * Implements MqttClientInterface by forwarding each call unchanged to a wrapped
 * MqttAsyncClientImpl, adding nothing of its own.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttClientAdapter implements MqttClientInterface {

    public MqttAsyncClientImpl client = null;






    /**
     * Leaves client null, so the public field must be assigned before any forwarding method is
     * called.
     */
    public MqttClientAdapter(){

    }


    public MqttClientAdapter(String serverURI) {

        client = new MqttAsyncClientImpl(serverURI);
    }

    @Override
    public void publish(ClientMessage message) {
        client.publish(message);
    }

    @Override
    public TokenStore getTokenStore() {
        return client.getTokenStore();
    }

    @Override
    public void disconnect() throws MqttException {
        // Always passes -1 as the argument of the wrapped client's disconnect.
        client.disconnect(-1L);
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public ClientMessage getPendingMessage(){
        return client.getPendingMessage();
    };
    @Override
    public MqttCallbackHandler getClientState(){
        return client.getClientState();
    };
    @Override
    public Object getUserContext(){
        return client.getUserContext();
    };
    public MqttException getLastError(){
        return client.getLastError();
    }

    public boolean isClosed()
    {
        return client.isClosed();
    }

    public void setUserContext(Object userContext){
        client.setUserContext(userContext);
    }


}
