package com.fentalix.backgroundservice.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingStateStoreTest {
    @Test
    public void trackingStartsStoppedAndKeepsTheLastOutcome() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(TrackingStateStore.TrackingState.STOPPED, TrackingStateStore.getState(context));
        TrackingStateStore.saveState(context, TrackingStateStore.TrackingState.STARTED);
        assertEquals(TrackingStateStore.TrackingState.STARTED, TrackingStateStore.getState(context));
    }
}
