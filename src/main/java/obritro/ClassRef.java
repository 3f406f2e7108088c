/*
 * Marks a type with one referenced class; with source retention the compiler discards it, so
 * runtime reflection never sees it.
 */
package obritro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ClassRef {

    /**
     * 引用类的类型
     *
     * @return class type
     */
    Class value();
}
