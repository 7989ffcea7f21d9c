/*
 * Wraps a list of performance events under the times key, alongside the base context fields.
 */
package com.prinevo.infra.apm.internal.data.model.context

import com.google.gson.annotations.SerializedName
import com.prinevo.infra.apm.apis.model.PerformanceEventModel

class PerformanceEventPack(
    @SerializedName("times") var times: MutableList<PerformanceEventModel> ?= null
): ApmV2BaseContext()
