package com.prinevo.adkx.http

/**
 * The HTTP status codes the library checks.
 */
object HttpStatus {
    const val HTTP_SUCCESS = 200
    const val HTTP_NOT_FOUND = 404
    const val HTTP_INTERNAL_SERVER_ERROR = 500
}
