/*
 * Builder contract for protocol messages: merge in an existing message, then build a complete or
 * partial one.
 */
package unnamed;

public interface ProtoBuilder extends ProtoMessageOrBuilder, Cloneable {

    ProtoBuilder mergeFrom(ProtoMessage message);

    ProtoMessage build();

    ProtoMessage buildPartial();

}
