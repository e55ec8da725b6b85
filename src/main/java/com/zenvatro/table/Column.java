/*
 * Marks a field for table storage with its column name and whether it is the primary key. Runtime
 * retention lets reflection read the annotation.
 */
package com.zenvatro.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field that {@link TableDao} stores, under the column name given. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();

    boolean isPrimary() default false;
}
