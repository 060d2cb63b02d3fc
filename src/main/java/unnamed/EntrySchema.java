package unnamed;

import java.io.IOException;
import java.util.Map;

/**
 * Reads and writes the entries kept on a target object.
 *
 * @param <T> The type of the entry descriptors
 */
public abstract class EntrySchema<T extends EntryDescriptor<T>> {
    public abstract int entryNumber(Map.Entry<?, ?> entry);

    public abstract EntrySet<T> getEntries(Object target);

    public abstract void writeEntry(EntryWriter writer, Map.Entry<?, ?> entry) throws IOException;

    public abstract boolean supports(SchemaMessage model);

    public abstract EntrySet<T> getMutableEntries(Object target);

    public abstract void makeImmutable(Object target);
}
