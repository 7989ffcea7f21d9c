/*
 * Holds two process-wide error-handler chains, filled through calls that return this object so
 * they can be chained.
 */
package com.prinevo.adkx.http.core

import com.prinevo.adkx.http.interceptor.ErrorHandleChain
import com.prinevo.adkx.http.interceptor.ErrorHandler

object HttpManager {

    /**
     * The chains live in the singleton, so handlers added here are shared by every caller.
     */
    val beforeErrorChain = ErrorHandleChain()
    val afterErrorChain = ErrorHandleChain()

    /***
     * 为请求失败后添加处理方法
     */
    fun addErrorAfterHandler(handler: ErrorHandler): HttpManager {
        afterErrorChain.addChain(handler)
        return this
    }

    /***
     * 在请求失败时添加处理方法
     */
    fun addErrorBeforeHandler(handler: ErrorHandler): HttpManager {
        beforeErrorChain.addChain(handler)
        return this
    }
}
