/*
 * Plain Exception subclass whose message is passed straight to Exception.
 */
package com.prinevo.adkx.exception

class PuPuHttpException(code: Int = -1, message: String) : Exception(message)
