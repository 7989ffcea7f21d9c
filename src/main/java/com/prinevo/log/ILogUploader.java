/*
 * Contract for uploading a log file for a business type, with optional headers and parameters,
 * reporting through a callback.
 */
package com.prinevo.log;

import java.io.File;
import java.util.Map;

public interface ILogUploader {

    void upload(String bizType,
                File logFile,
                Map<String, String> headers,
                Map<String, String> params,
                IUploadCallback callback);
}
