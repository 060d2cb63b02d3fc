/*
 * Holds two ProtoSchema instances set once when the class loads: a full schema built by reflection
 * from a class name, which stays null if loading or construction throws, and a z3 instance.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_face.z3;

public final class ProtoSchemas {
    public static final ProtoSchema fullSchema = createFullSchema();
    public static final ProtoSchema liteSchema = new z3();

    public static ProtoSchema getFullSchema() {
        return fullSchema;
    }

    public static ProtoSchema getLiteSchema() {
        return liteSchema;
    }

    public static ProtoSchema createFullSchema() {
        try {
            return (ProtoSchema) Class.forName("com.google.protobuf.NewInstanceSchemaFull").getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
