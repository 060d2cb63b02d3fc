// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE, written for this project.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    protected String url;
    protected int timeout = 20000;

    public HttpTransportSE(String url) { this.url = url; }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        StringWriter sw = new StringWriter();
        envelope.write(sw);
        byte[] request = sw.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            c.setRequestProperty("SOAPAction", soapAction);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(request);
            }
            int status = c.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = c.getInputStream()) {
                    envelope.parse(in);
                }
                return;
            }
            InputStream err = c.getErrorStream();
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && err != null) {
                try (InputStream in = err) {
                    envelope.parse(in);
                } catch (IOException | XmlPullParserException ignored) {
                    envelope.bodyIn = null;
                }
                if (envelope.bodyIn instanceof SoapFault) return;
            }
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
        } finally {
            c.disconnect();
        }
    }
}
