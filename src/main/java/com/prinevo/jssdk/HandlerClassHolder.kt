package com.prinevo.jssdk

/**
 * The registry of @Handler classes by group that HandlerFactory loads by name; the project has none.
 */
class HandlerClassHolder {
    private val classes = mapOf<String, Class<out BaseHandler>>()

    fun getClassByGroup(group: String): Class<*>? = classes[group]
}
