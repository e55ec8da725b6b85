/*
 * Runtime annotation on a class that names its table; TableDao falls back to the class's simple
 * name without it.
 */
package com.zenvatro.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The table a bean is stored in by {@link TableDao}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
