/*
 * Tells Gson to skip fields that carry @Exclude, and never skips a whole class.
 */
package com.prinevo.adkx.http.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 跳过带有 @Exclude 注解的字段
 */
public final class PuPuGsonExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes attributes) {
        // A null attributes argument yields null here, so that field is kept instead of causing an
        // exception.
        return (attributes != null ? attributes.getAnnotation(Exclude.class) : null) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

}
