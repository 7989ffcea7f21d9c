/*
 * Callbacks reporting whether a module version was used successfully.
 */
package com.prinevo.infra.apm.apis

interface UsedPerformanceTrace: BaseTracer {

    fun onUsedSuc(moduleName: String, version: String, costTime: Long)

    fun onUsedFail(moduleName: String, version: String, errorMsg: String)

}
