/*
 * Names a source, checks whether a variable has a value, and formats it.
 */
package unnamed;

public interface ValueProvider {

    String getSource();

    boolean hasValue(String varName);

    String formatValue(String varName, FormatOptions options);
}
