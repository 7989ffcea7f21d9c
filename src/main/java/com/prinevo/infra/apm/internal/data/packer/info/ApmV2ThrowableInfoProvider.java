/*
 * Builds a ThrowableInfo for a throwable together with the current thread and process identity.
 * The shorter overloads fill in true for each omitted flag. The full overload then loads only the
 * parts its flags select before adding the thread id, thread name, pid and process name.
 */
package com.prinevo.infra.apm.internal.data.packer.info;

import com.prinevo.infra.apm.internal.data.model.info.ThrowableInfo;

import app.device2.ProcessNameResolver;

public final class ApmV2ThrowableInfoProvider {

    public static final ApmV2ThrowableInfoProvider INSTANCE = new ApmV2ThrowableInfoProvider();

    private ApmV2ThrowableInfoProvider() {
    }

    public final ThrowableInfo getInfo(Throwable throwable, boolean loadThrowableInfo) {
        // Defaults loadCause to true, and through the next overload also defaults
        // loadStackTraceElements to true.
        return getInfo(throwable, loadThrowableInfo, true);
    }

    public final ThrowableInfo getInfo(Throwable throwable, boolean loadThrowableInfo, boolean loadCause) {
        return getInfo(throwable, loadThrowableInfo, loadCause, true);
    }

    public final ThrowableInfo getInfo(Throwable throwable, boolean loadThrowableInfo, boolean loadCause, boolean loadStackTraceElements) {
        ThrowableInfo throwableInfo = new ThrowableInfo();
        if (loadThrowableInfo) {
            // The throwable's own details are filled only when loadThrowableInfo is set; the stack
            // trace elements are included only when the last flag is set.
            throwableInfo.load(throwable, loadStackTraceElements);
        }
        if (loadCause) {
            // The cause is loaded on its own flag, independent of loadThrowableInfo.
            throwableInfo.loadCause2(throwable);
        }
        throwableInfo.setThreadId(Thread.currentThread().getId());
        throwableInfo.setThreadName(Thread.currentThread().getName());
        throwableInfo.setProcessId(android.os.Process.myPid());
        // Resolves the process name with a null context.
        throwableInfo.setProcessName(ProcessNameResolver.INSTANCE.getProcessName(null));
        return throwableInfo;
    }

}
