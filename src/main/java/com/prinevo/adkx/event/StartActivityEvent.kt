/*
 * Names an activity class to start, plus an optional Bundle of extras.
 */
package com.prinevo.adkx.event

import android.os.Bundle
import kotlin.reflect.KClass

data class StartActivityEvent(val clazz: KClass<*>, val bundle: Bundle? = null)
