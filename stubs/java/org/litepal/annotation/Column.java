// Stand-in for LitePal 1.x (org.litepal.annotation.Column), which no registry serves. Written from
// the app's calls only: a column's default value and whether it is unique.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String defaultValue() default "";

    boolean unique() default false;
}
