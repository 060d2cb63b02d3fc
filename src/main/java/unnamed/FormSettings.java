package unnamed;

/** The settings argument of FormGridAdapter (no members). */
public interface FormSettings {
}
