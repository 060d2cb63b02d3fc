/*
 * Runtime-visible annotation for fields that carries a name string; when none is given, value
 * returns a fixed default marker.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {

  String value() default "##default";

}
