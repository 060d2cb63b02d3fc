/*
 * Objects that write themselves to a Writer2 and report their serialized size.
 */
package unnamed;

public interface Writable {
    void writeTo(Writer2 output);

    int getSerializedSize();
}
