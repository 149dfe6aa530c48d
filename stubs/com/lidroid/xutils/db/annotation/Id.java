// Stand-in for xUtils 2's @Id: the primary key field and its column name.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.*;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}
