/*
 * Exception carrying a message and an optional cause.
 */
package com.prinevo.jssdk

class JSBridgeException(message: String, e: Throwable?) : Exception(message, e)
