/*
 * Builds handlers by reflection. A HandlerClassHolder class in this package is instantiated, and
 * its getClassByGroup method maps a URL group to a handler class. That class is then constructed
 * with the group string. Every failure is printed and yields null.
 */
package com.prinevo.jssdk

class HandlerFactory {

    private var classHolder: Any? = createClassHolder()

    companion object {
        const val FILE_PATH = "com.prinevo.jssdk"
        const val FILE_NAME = "HandlerClassHolder"
    }

    private fun createClassHolder() : Any? {
        return try {
            val holderClass = Class.forName("$FILE_PATH.$FILE_NAME")
            holderClass.newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun createHandler(url: JsUrl): BaseHandler? {
        try {
            // A holder that failed to load earlier is retried on each call.
            if (classHolder == null) {
                classHolder = createClassHolder()
            }
            if (classHolder == null) {
                return null
            }
            val holderClass = Class.forName("$FILE_PATH.$FILE_NAME")
            val getHandlerByGroup = holderClass.getDeclaredMethod("getClassByGroup", String::class.java)
            val handlerClazz = getHandlerByGroup.invoke(classHolder, url.group)
            if (handlerClazz is Class<*>) {
                // Handler classes must have a public constructor taking one String.
                val constructor = handlerClazz.getConstructor(String::class.java)
                val instance = constructor.newInstance(url.group)
                return instance as? BaseHandler
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
