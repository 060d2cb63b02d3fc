/*
 * Holds a named, tagged node with entries keyed by block name and a list of child nodes. putEntry
 * replaces any earlier entry under the same key, and getEntry returns null for unknown keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileRegistry {
    public String name;
    public String tag;
    public Map<String, RegistryEntry> entries = new HashMap<>(16);
    public List<ChildNode> children = new ArrayList<>(16);

    public RegistryEntry getEntry(String entry) {
        return entries.get(entry);
    }

    /**
     * Returns the stored list itself, so changes made by callers show up here.
     */
    public List<ChildNode> getChildren() {
        return children;
    }

    public void putEntry(String blockName, RegistryEntry e) {
        entries.put(blockName, e);
    }

    public void setChildren(List<ChildNode> children) {
        this.children = children;
    }

    public String getTag() {
        return tag;
    }

    public void setName(String s) {
        name = s;
    }

    public void setTag(String s) {
        this.tag = s;
    }
}
