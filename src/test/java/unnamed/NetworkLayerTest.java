package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalix.TestServer;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    @Before
    public void startServer() {
        TestServer.get();
    }

    @Test
    public void restCallReachesTheStandIn() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("MOBILENO", String.valueOf(9000000000L + System.nanoTime() % 999999999L));
        body.put("IMEINO", "test-device");
        Map<String, String> headers = new HashMap<>();
        headers.put("token", ValueEncoder.encode(""));
        headers.put("Content-Type", "application/json");
        HttpResponse<String> r = RetrofitClient.getServiceClient().create(ApiService.class)
                .callService("api/AppSavyServices/CHECK_MOBILEREGISTRATIONA", new Gson().toJson(body), headers).execute();
        assertEquals(200, r.getStatusCode());
        assertTrue(r.getBody(), r.getBody().contains("<STATUS>1</STATUS>"));
    }

    @Test
    public void soapCallThroughKsoap2() throws Exception {
        SoapObject request = new SoapObject(SoapClient.NAMESPACE, "ForgetPasswordA").addProperty("EmailId", "nobody@example.invalid");
        Object result = SoapClient.call(ServerConfig.getServiceUrl(), SoapClient.NAMESPACE + "ForgetPasswordA", request, "", "", "");
        assertEquals("User not found", String.valueOf(result));
    }
}
