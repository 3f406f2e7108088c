/*
 * Attaches a module name plus inters and impls string arrays to a type; class retention keeps it
 * in the class file but out of runtime reflection.
 */
package obritro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ModuleRegistration {
    String module();

    String[] inters();

    String[] impls();
}
