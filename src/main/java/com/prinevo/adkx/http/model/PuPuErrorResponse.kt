/*
 * Holds a failed result whose code and message are fixed at construction. Assignments to errCode
 * or errMsg are ignored.
 */
package com.prinevo.adkx.http.model

class PuPuErrorResponse<T>(
    private val errorCode: Int,
    private val errorMessage: String? = null,
    val throwable: Throwable
) : PuPuResponse2<T>() {

    override var errCode: Int
        get() = errorCode
        set(value) {}

    override var errMsg: String?
        get() = errorMessage
        set(value) {}
}
