package com.prinevo.adkx.exception

/**
 * A request failed for a reason the response does not tell.
 */
class UnknownException(message: String?) : Exception(message)
