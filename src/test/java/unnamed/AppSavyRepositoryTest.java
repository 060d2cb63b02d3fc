package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.fentalix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppSavyRepositoryTest {
    @Test
    public void deadSessionIsReportedAsUnauthorized() throws Exception {
        TestServer.get();
        final String[] got = new String[2];
        new AppSavyRepository(new AppSavyCallback() {
            @Override public void onResponse(String tag, String body) { got[0] = tag; got[1] = "200"; }
            @Override public void onFormEvent(String tag, String value, String body) { }
            @Override public void onError(String tag, Throwable error) { got[0] = tag; got[1] = error.getMessage(); }
        }, "", "nobody", "no-token", "").logout();
        for (long end = System.currentTimeMillis() + 20000; got[1] == null && System.currentTimeMillis() < end; Thread.sleep(20))
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("APPSAVY_LOGOUTA", got[0]);
        assertEquals("Unauthorized", got[1]);
    }
}
