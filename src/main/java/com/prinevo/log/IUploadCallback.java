/*
 * Upload outcome callback: onSuc receives the file, onFail the error.
 */
package com.prinevo.log;

import java.io.File;

public interface IUploadCallback {
    void onSuc(File file);
    void onFail(Throwable t);
}
