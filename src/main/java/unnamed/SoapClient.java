package unnamed;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/** Synchronous SOAP 1.1 (.NET) call with the UserCredentials header; returns the {Method}Result. */
public class SoapClient {
    public static final String NAMESPACE = "http://tempuri.org/";

    public static Object call(String url, String soapAction, SoapObject request, String formId, String login, String token) throws Exception {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        Element credentials = new Element().createElement(NAMESPACE, "UserCredentials");
        String[][] values = {{"formid", ValueEncoder.encode(formId)}, {"appsavylogin", ValueEncoder.encode(login)},
                {"token", ValueEncoder.encode(token)}, {"sourcetype", ValueEncoder.encode("MOBILE")}, {"version", "1"}};
        for (String[] v : values) {
            Element e = new Element().createElement(NAMESPACE, v[0]);
            e.addChild(Element.TEXT, v[1]);
            credentials.addChild(Element.ELEMENT, e);
        }
        envelope.headerOut = new Element[]{credentials};
        new HttpTransportSE(url).call(soapAction, envelope);
        return envelope.getResponse();
    }
}
