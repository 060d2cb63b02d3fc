// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive, written for this project.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {
    final String namespace, name, value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() { return value; }
}
