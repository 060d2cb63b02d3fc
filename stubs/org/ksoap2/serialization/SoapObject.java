// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, written for this project.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject extends AttributeContainer {
    protected String namespace, name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        info.type = value == null ? null : value.getClass();
        return addProperty(info);
    }

    public Object getProperty(int index) { return properties.get(index).value; }

    public Object getProperty(String name) {
        for (PropertyInfo p : properties) if (name.equals(p.name)) return p.value;
        throw new RuntimeException("illegal property: " + name);
    }

    public String getPropertyAsString(String name) { return String.valueOf(getProperty(name)); }

    public int getPropertyCount() { return properties.size(); }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.value = p.value;
        info.type = p.type;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) s.append(p.name).append('=').append(p.value).append("; ");
        return s.append('}').toString();
    }
}
