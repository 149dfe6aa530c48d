// Stand-in for xUtils 2's @Table: the table name of an entity class.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.*;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
