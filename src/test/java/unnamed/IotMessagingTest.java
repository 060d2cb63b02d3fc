package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fentalix.Screens;
import com.fentalix.TestBroker;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.datadesignstudio.MapFormTest;
import com.fentalix.java_beans.ControlBeanEvent;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IotMessagingTest {
    private final List<String> received = new CopyOnWriteArrayList<>();

    static void awaitOnMain(List<?> list, LocalSubscriber sender, String topic, String payload) throws Exception {
        for (int i = 0; i < 50 && list.isEmpty(); i++) {
            sender.publish(topic, payload, 1, false);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSubscribedTopicDeliversBrokerMessagesToTheFormUntilUnsubscribed() throws Exception {
        TestBroker.get();
        Context context = RuntimeEnvironment.getApplication();
        VerneMqClient client = VerneMqClient.getInstance(context);
        client.addListener(new MqttListener() {
            @Override
            public void onDataReceived(MqttMessage message) {
                received.add(message.getTopic() + "=" + message.getPayload().utf8());
            }

            @Override
            public void onStatusChanged(int status) {
            }
        });
        ControlBeanEvent event = new ControlBeanEvent();
        client.setSubscribeEvent(event);
        client.subscribe("sensors/temp");
        LocalSubscriber device = LocalSubscriberFactory.create(context, "DEVICE");
        awaitOnMain(received, device, "sensors/temp", "<RESULT>21</RESULT>");
        assertEquals("sensors/temp=<RESULT>21</RESULT>", received.get(0));
        assertSame(event, client.getLastEvent());

        client.unsubscribe("sensors/temp");
        received.clear();
        device.publish("sensors/temp", "<RESULT>22</RESULT>", 1, false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        device.close();
    }

    @Test
    public void onAProjectWithoutVerneMqTheFormsSubscribedTopicFillsItsControl() throws Exception {
        TestBroker.get();
        MainActivity form = MapFormTest.openForm(377, "SENSOR_WATCH", (byte) 2, "Y", "LOCAL");
        LocalSubscriber sensor = LocalSubscriberFactory.create(RuntimeEnvironment.getApplication(), "SENSOR");
        form.findViewById(3772).performClick();
        for (int i = 0; i < 50 && !Screens.text(form, 3771).equals("21"); i++) {
            sensor.publish("sensors/377", "<RESULT><RESULTS CHILDCONTROLID=\"3771\"><Rowset><READING>21</READING></Rowset></RESULTS></RESULT>", 1, false);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("21", Screens.text(form, 3771));

        form.findViewById(3773).performClick();
        Thread.sleep(500);
        sensor.publish("sensors/377", "<RESULT><RESULTS CHILDCONTROLID=\"3771\"><Rowset><READING>22</READING></Rowset></RESULTS></RESULT>", 1, false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21", Screens.text(form, 3771));
        sensor.close();
    }

    @Test
    public void withoutABrokerSettingNothingConnectsAndPublishingFails() {
        String url = System.clearProperty("mqtt.url");
        try {
            LocalSubscriber client = LocalSubscriberFactory.create(RuntimeEnvironment.getApplication());
            client.connect("241");
            assertTrue(!client.isConnected());
            client.publish("VTSDATA/DEVICE", "{}", 0, true);
            fail("published without a broker");
        } catch (MqttException expected) {
        } finally {
            if (url != null) System.setProperty("mqtt.url", url);
        }
    }
}
