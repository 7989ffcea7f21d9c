/*
 * Application-wide helpers that take the context from PuPuApplication for strings and colors,
 * serialize objects to JSON with Gson, and read a generic type argument from the receiver's
 * superclass.
 */
package com.prinevo.adkx.ext

import android.app.Application
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.prinevo.adkx.R
import com.prinevo.adkx.app.PuPuApplication
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

fun Any.getPuPuApplication(): Application {
    return PuPuApplication.pupuApplicationContext
}

fun getPuPuApplication(): Application {
    return PuPuApplication.pupuApplicationContext
}

/**
 * formatArgs goes in as a single format argument, so a resource without placeholders ignores it.
 */
fun getString(resId: Int, formatArgs: Any? = null): String {
    return getPuPuApplication().getString(resId, formatArgs)
}

fun Any.setColorSchemeColors(swipeRefreshLayout: SwipeRefreshLayout?, @ColorRes res: Int = R.color.colorPrimary) {
    swipeRefreshLayout?.setColorSchemeColors(ContextCompat.getColor(getPuPuApplication(), res))
}

fun Any.toJsonString(): String {
    return Gson().toJson(this)
}

@Suppress("UNCHECKED_CAST")
fun <V : Any> Any.getGenericClass(i: Int): KClass<V> {
    // Throws ClassCastException if the direct superclass is not parameterized; for class A :
    // Base<Foo, Bar>(), i = 1 gives Bar.
    val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[i]
    val clazz = type as Class<V>

    return clazz.kotlin
}
