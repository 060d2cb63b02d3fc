/*
 * Pairs a tv3 target with a name in public fields, also exposed through getters.
 */
package unnamed;

public class NamedTarget {
    public tv3 target;
    public String name;

    public NamedTarget(tv3 target, String name) {
        this.target = target;
        this.name = name;
    }

    public tv3 getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }
}
