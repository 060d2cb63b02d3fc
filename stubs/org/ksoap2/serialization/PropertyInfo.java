// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo, written for this project.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public String namespace;
    public Object value;
    public Object type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public void setType(Object type) { this.type = type; }
}
