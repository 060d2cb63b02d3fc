// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written for this project.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayDeque;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance", XSD = "http://www.w3.org/2001/XMLSchema";
    public boolean dotNet;
    boolean base64;

    public SoapSerializationEnvelope(int version) { super(version); }

    public void setOutputSoapObject(Object soapObject) { bodyOut = soapObject; }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    public void write(Writer w) throws IOException {
        w.write("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD + "\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"" + ENV + "\"><v:Header>");
        if (headerOut != null) for (Element e : headerOut) writeElement(w, e, "");
        w.write("</v:Header><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        String tag = dotNet ? body.name : "n0:" + body.name;
        w.write("<" + tag + (dotNet ? " xmlns=\"" : " xmlns:n0=\"") + esc(body.namespace) + "\">");
        writeProperties(w, body);
        w.write("</" + tag + "></v:Body></v:Envelope>");
    }

    private void writeProperties(Writer w, SoapObject o) throws IOException {
        for (PropertyInfo p : o.properties) {
            Object v = p.value;
            if (v == null) {
                w.write("<" + p.name + " i:null=\"true\" />");
                continue;
            }
            if (v instanceof SoapObject) {
                w.write("<" + p.name + ">");
                writeProperties(w, (SoapObject) v);
                w.write("</" + p.name + ">");
                continue;
            }
            String type = v instanceof String ? "string" : v instanceof Integer ? "int" : v instanceof Long ? "long"
                    : v instanceof Boolean ? "boolean" : v instanceof byte[] && base64 ? "base64Binary" : null;
            if (type == null && !(v instanceof SoapPrimitive)) throw new RuntimeException("Cannot serialize: " + v);
            String text = v instanceof byte[] ? MarshalBase64.encode((byte[]) v) : v.toString();
            w.write("<" + p.name + (type == null ? "" : " i:type=\"d:" + type + "\"") + ">" + esc(text) + "</" + p.name + ">");
        }
    }

    private static void writeElement(Writer w, Element e, String parentNs) throws IOException {
        w.write("<" + e.getName() + (e.getNamespace().equals(parentNs) ? "" : " xmlns=\"" + esc(e.getNamespace()) + "\"") + ">");
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Element.ELEMENT) writeElement(w, (Element) e.getChild(i), e.getNamespace());
            else w.write(esc((String) e.getChild(i)));
        }
        w.write("</" + e.getName() + ">");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class Frame {
        final String ns, name;
        final SoapObject obj = new SoapObject(XSD, "anyType");
        final StringBuilder text = new StringBuilder();

        Frame(String ns, String name) { this.ns = ns; this.name = name; }
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            parseXml(in);
        } catch (SAXException | ParserConfigurationException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    private void parseXml(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        final ArrayDeque<Frame> stack = new ArrayDeque<>();
        Frame doc = new Frame(null, null);
        stack.push(doc);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(in, new DefaultHandler() {
            @Override
            public void startElement(String uri, String local, String qName, Attributes a) {
                Frame f = new Frame(uri, local);
                for (int i = 0; i < a.getLength(); i++) f.obj.addAttribute(a.getLocalName(i), a.getValue(i));
                stack.push(f);
            }

            @Override
            public void characters(char[] ch, int start, int length) { stack.peek().text.append(ch, start, length); }

            @Override
            public void endElement(String uri, String local, String qName) {
                Frame f = stack.pop();
                PropertyInfo p = new PropertyInfo();
                p.name = f.name;
                p.namespace = f.ns;
                p.value = f.obj;
                if (f.obj.getPropertyCount() == 0 && f.text.length() > 0) {
                    SoapPrimitive sp = new SoapPrimitive(f.ns, f.name, f.text.toString());
                    sp.attributes.addAll(f.obj.attributes);
                    p.value = sp;
                }
                stack.peek().obj.addProperty(p);
            }
        });
        PropertyInfo env = new PropertyInfo(), body = new PropertyInfo();
        doc.obj.getPropertyInfo(0, env);
        if (!"Envelope".equals(env.name) || !ENV.equals(env.namespace) || !(env.value instanceof SoapObject))
            throw new SAXException("Not a SOAP 1.1 envelope: " + env.name);
        SoapObject b = (SoapObject) ((SoapObject) env.value).getProperty("Body");
        bodyIn = null;
        if (b.getPropertyCount() == 0) return;
        b.getPropertyInfo(0, body);
        if ("Fault".equals(body.name) && ENV.equals(body.namespace) && body.value instanceof SoapObject) {
            SoapFault fault = new SoapFault();
            for (PropertyInfo p : ((SoapObject) body.value).properties) {
                if ("faultcode".equals(p.name)) fault.faultcode = String.valueOf(p.value);
                else if ("faultstring".equals(p.name)) fault.faultstring = String.valueOf(p.value);
                else if ("faultactor".equals(p.name)) fault.faultactor = String.valueOf(p.value);
            }
            bodyIn = fault;
        } else {
            if (body.value instanceof SoapObject) {
                ((SoapObject) body.value).namespace = body.namespace;
                ((SoapObject) body.value).name = body.name;
            }
            bodyIn = body.value;
        }
    }
}
