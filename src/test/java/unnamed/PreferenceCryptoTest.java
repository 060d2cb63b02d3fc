package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCryptoTest {
    @Test
    public void regTokenIsStoredEncryptedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new AppPreferenceStore(context).saveRegToken("tok-1001");
        String stored = context.getSharedPreferences("DynamicAppUIDPWD", Context.MODE_PRIVATE).getString("Reg_Token", "");
        assertFalse(stored.contains("tok-1001"));
        assertEquals("tok-1001", Crypto.decrypt("<ENCRYPTION_KEY>", stored));
        assertEquals("tok-1001", new AppPreferenceStore(context).getRegToken());
    }
}
