/*
 * Worker-thread callback judging each error from platform, type, info, message, stack trace and
 * throwable, answering with a boolean.
 */
package com.prinevo.infra.apm.apis;

import androidx.annotation.WorkerThread;

public interface APMErrorFilter {

    @WorkerThread
    boolean filter(
            APMPlatform platform,
            String errorType,
            String info,
            String errorMsg,
            String stackTrace,
            Throwable throwable
    );
}
