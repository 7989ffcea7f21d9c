/*
 * Starts and ends web load traces. Each begin returns a trace id, which endTraceLoad later takes.
 */
package com.prinevo.infra.apm.apis

import com.prinevo.infra.apm.apis.model.APMWebLoadInfo

interface WebPerformanceTrace{

    fun beginTraceLoad(webLoadInfo: APMWebLoadInfo, loadType:String): String

    fun beginTraceLoad(alias: String, mlink: String): String

    fun endTraceLoad(traceId: String,isTimeout: Boolean=false,isComplete: Boolean = true,errorMessage:String?=null )
}
