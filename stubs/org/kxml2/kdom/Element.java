// Stand-in for kxml2's org.kxml2.kdom.Element (shipped with ksoap2-android), written for this project.
package org.kxml2.kdom;

import java.util.ArrayList;
import java.util.List;

public class Element {
    public static final int ELEMENT = 2;
    public static final int TEXT = 4;
    protected String namespace = "";
    protected String name;
    private final List<Object> children = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public Element createElement(String namespace, String name) {
        Element e = new Element();
        e.namespace = namespace == null ? "" : namespace;
        e.name = name;
        return e;
    }

    public void addChild(int type, Object child) {
        if (type != ELEMENT && type != TEXT) throw new IllegalArgumentException("Unsupported child type " + type);
        types.add(type);
        children.add(child);
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public int getChildCount() { return children.size(); }
    public Object getChild(int index) { return children.get(index); }
    public int getType(int index) { return types.get(index); }
}
