package com.prinevo.apm.poster;

import com.prinevo.apm.exception.ApmErrorException;
import com.prinevo.infra.apm.apis.APMPlatformWrapperManager;

/**
 * Posts an error record to the APM SDK under the exception's tag, with its description and value.
 */
public class ErrorPostUtil {
    public static void apmError(ApmErrorException e) {
        apmError(null, e);
    }

    public static void apmError(Throwable t, ApmErrorException e) {
        APMPlatformWrapperManager.INSTANCE.getDefaultWrapper().postError(e.getTag(), null, null, e.getDesc(), e.getValue(), t);
    }
}
