// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, written for this project (SOAP 1.1 only).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public Object bodyIn;
    public Object bodyOut;
    public Element[] headerOut;
    public int version;

    public SoapEnvelope(int version) {
        if (version != VER11) throw new IllegalArgumentException("Only SOAP 1.1 is supported");
        this.version = version;
    }

    // Writes the request envelope (headerOut + bodyOut).
    public abstract void write(Writer w) throws IOException;

    // Reads a response envelope into bodyIn (a SoapFault when the body holds a Fault).
    public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
