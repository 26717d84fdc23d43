/*
 * Marks a field as a table column. Runtime retention lets CreateAjax read it by reflection, and an
 * empty label means the field name.
 */
package nortaren;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Crud {
    String label() default "";
}
