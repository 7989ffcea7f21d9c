/*
 * Runtime-retained method annotation that carries a per-request timeout in milliseconds, for code
 * that reads it by reflection.
 */
package com.prinevo.adkx.http.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 单独定义请求超时
 */
@Target(value = ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SpecificTimeout {
    int durationMS();
}
