/*
 * Attaches a module name and actions and jsActions string arrays to a type, all defaulting to
 * empty; class retention keeps it out of runtime reflection.
 */
package obritro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ActionBinding {
    String module() default "";

    String[] actions() default {};

    String[] jsActions() default {};
}
