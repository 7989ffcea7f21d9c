/*
 * Default-argument bridge for ILogUploader.upload: mask bits 4 and 8 null the headers and params,
 * and a non-null handler is rejected.
 */
package com.prinevo.log;

import java.io.File;
import java.util.Map;

public final class ILogUploaderKt {
    public static void upload$default(ILogUploader uploader, String bizType, File logFile, Map headers, Map params, IUploadCallback callback, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: upload");
        }
        if ((mask & 4) != 0) {
            headers = null;
        }
        if ((mask & 8) != 0) {
            params = null;
        }
        uploader.upload(bizType, logFile, headers, params, callback);
    }
}
