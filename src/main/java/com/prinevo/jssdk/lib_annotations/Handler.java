/*
 * Marks a type with a required group name string, and the mark can be read at runtime through
 * reflection.
 */
package com.prinevo.jssdk.lib_annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Handler {
    String group();
}
