/*
 * Forwards sampling failures to APM.postError, tagging each with the fixed labels APM and
 * SamplingCatcher plus the caller's action, code, message and throwable.
 */
package com.prinevo.infra.apm.internal.catcher.sampling

import com.prinevo.infra.apm.APM

internal object SamplingApmUtil {

    private const val TYPE1 = "APM"

    private const val TYPE2 = "SamplingCatcher"

    fun post(
        action: String,
        code: String? = null,
        message: String? = null,
        ec: Throwable? = null
    ) {
        APM.postError(TYPE1, message, TYPE2, action, code, ec)
    }
}
