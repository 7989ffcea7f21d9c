/*
 * Casts to List<T> when every element is a T; an empty list passes.
 */
package com.prinevo.adkx.ext

inline fun <reified T> List<*>.checkItemsAre(): List<T>? = if (all { it is T }) this as? List<T> else null
