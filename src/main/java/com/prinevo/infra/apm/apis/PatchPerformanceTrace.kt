/*
 * Callbacks for patch results, keyed by version and base version, sent through BaseTracer.
 */
package com.prinevo.infra.apm.apis

interface PatchPerformanceTrace: BaseTracer{

    fun onPatchPackageSuc(version: String, baseVersion: String, tpls:String, costTime: Long)

    fun onPatchPackageFail(
        version: String,
        baseVersion: String,
        errorCode: String,
        errorMsg: String
    )
}
