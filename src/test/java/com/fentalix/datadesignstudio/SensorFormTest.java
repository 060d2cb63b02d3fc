package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalix.TestBroker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;

/** Form 377: SUBSCRIBE and UNSUBSCRIBE events on the project's IoT client and the broker. */
@RunWith(RobolectricTestRunner.class)
public class SensorFormTest {
    private static void send(LocalSubscriber sensor, String value) throws Exception {
        sensor.publish("sensors/377", "<RESULT><RESULTS CHILDCONTROLID=\"3771\"><Rowset><READING>" + value + "</READING></Rowset></RESULTS></RESULT>", 1, false);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReadingPublishedToTheBrokerFillsTheWatchingFormUntilItStops() throws Exception {
        TestBroker.get();
        MainActivity form = MapFormTest.openForm(377, "SENSOR_WATCH", (byte) 2, "Y");
        LocalSubscriber sensor = LocalSubscriberFactory.create(RuntimeEnvironment.getApplication(), "SENSOR");
        form.findViewById(3772).performClick();
        for (int i = 0; i < 50 && !text(form, 3771).equals("21"); i++) send(sensor, "21");
        assertEquals("21", text(form, 3771));

        form.findViewById(3773).performClick();
        Thread.sleep(500);
        send(sensor, "22");
        assertEquals("21", text(form, 3771));
        sensor.close();
    }
}
