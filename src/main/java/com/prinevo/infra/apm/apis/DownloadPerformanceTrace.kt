/*
 * Callbacks for package download outcomes, each flagged as a retry or not, sent through
 * BaseTracer's sender.
 */
package com.prinevo.infra.apm.apis

interface DownloadPerformanceTrace: BaseTracer {

    fun onDownloadPackageSuc(
        retry: Boolean,
        packageName: String, costTime: Double, packageSize: Long, averagePackageSpeed: Double
    )

    fun onDownloadPackageFail(
        retry: Boolean,
        packageName: String, errorCode: Int, errorMsg: String
    )
    
}
