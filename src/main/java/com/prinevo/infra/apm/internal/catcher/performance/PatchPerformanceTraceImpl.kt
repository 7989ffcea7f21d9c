/*
 * Reports offline-package patch results by packing the project name, the new and old versions, and
 * either the duration or an error message into a JsonObject. The object is passed to
 * createDataAndSend under separate success and failure event names.
 */
package com.prinevo.infra.apm.internal.catcher.performance

import com.google.gson.JsonObject
import com.prinevo.infra.apm.apis.PatchPerformanceTrace

internal object PatchPerformanceTraceImpl : PatchPerformanceTrace {
    override fun onPatchPackageSuc(projectName: String, version: String, oldVersion: String, duration: Long) {
        val data = JsonObject().apply {
            this.addProperty("project", projectName)
            this.addProperty("version", version)
            this.addProperty("old_version", oldVersion)
            // Duration is stored as the caller passes it; no unit is applied here.
            this.addProperty("duration", duration)
        }

        createDataAndSend("offline_package_patch_success", data)
    }

    override fun onPatchPackageFail(projectName: String, version: String, oldVersion: String, errMsg: String) {
        val data = JsonObject().apply {
            this.addProperty("project", projectName)
            this.addProperty("version", version)
            this.addProperty("old_version", oldVersion)
            this.addProperty("err_msg", errMsg)
        }

        createDataAndSend("offline_package_patch_failed", data)
    }
}
