package com.prinevo.adkx.exception

/**
 * The server answered with an error code; the message is the server's errmsg.
 */
class ServerException(message: String?) : Exception(message)
