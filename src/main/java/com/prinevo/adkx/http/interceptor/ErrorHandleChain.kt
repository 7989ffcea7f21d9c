/*
 * Runs the registered handlers in insertion order until one returns true. The chain itself returns
 * false when none claims the error, so it can be nested inside another chain.
 */
package com.prinevo.adkx.http.interceptor

import com.prinevo.adkx.http.core.StateHandler

/**
 * 网络请求异常，责任链处理
 */
class ErrorHandleChain : ErrorHandler {

    private val chains = ArrayList<ErrorHandler>()

    /**
     * Returns this so that calls can be chained.
     */
    fun addChain(errorHandler: ErrorHandler): ErrorHandleChain {
        chains.add(errorHandler)
        return this
    }

    override fun handle(
        handler: StateHandler,
        code: Int,
        message: String?,
        throwable: Throwable
    ): Boolean {
        chains.forEach {
            if (it.handle(handler, code, message, throwable)) return true
        }
        return false
    }
}
