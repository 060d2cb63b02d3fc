// Stand-in for ksoap2-android's org.ksoap2.serialization.AttributeContainer, written for this project.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class AttributeContainer {
    final List<String[]> attributes = new ArrayList<>();

    void addAttribute(String name, String value) { attributes.add(new String[]{name, value}); }

    private String find(String name) {
        for (String[] a : attributes) if (a[0].equals(name)) return a[1];
        return null;
    }

    public Object getAttribute(String name) {
        String v = find(name);
        if (v == null) throw new RuntimeException("illegal property: " + name);
        return v;
    }

    public String getAttributeAsString(int index) { return attributes.get(index)[1]; }

    public String getAttributeSafelyAsString(String name) {
        String v = find(name);
        return v == null ? "" : v;
    }
}
