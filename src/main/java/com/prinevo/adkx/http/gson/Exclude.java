/*
 * Runtime-retained field marker that PuPuGsonExclusionStrategy reads to make Gson skip the field.
 */
package com.prinevo.adkx.http.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface Exclude {
}
