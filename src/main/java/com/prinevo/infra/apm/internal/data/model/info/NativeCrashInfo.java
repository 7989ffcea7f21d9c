/*
 * Mutable holder for one native crash: the signal and abort message, the process and thread it
 * hit, and two traces, with native frames in backTrace and Java frames in javaStackTrace. Setters
 * store the given values with no checks and getters return them unchanged.
 */
package com.prinevo.infra.apm.internal.data.model.info;

import java.util.List;

public final class NativeCrashInfo {
    private String abortMsg;
    private List<NativeBackTraceInfo> backTrace;
    private List<NativeJavaTraceInfo> javaStackTrace;
    /**
     * An int here, while AnrInfo keeps its process id as a String; when unset it reads 0.
     */
    private int processId;
    private String processName;
    private String signal;
    /**
     * A long, so large thread ids fit; when unset it reads 0, as processId does, so a 0 cannot be
     * told apart from a missing value.
     */
    private long threadId;
    private String threadName;

    public final String getAbortMsg() {
        return this.abortMsg;
    }

    public final List<NativeBackTraceInfo> getBackTrace() {
        return this.backTrace;
    }

    public final List<NativeJavaTraceInfo> getJavaStackTrace() {
        return this.javaStackTrace;
    }

    public final int getProcessId() {
        return this.processId;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final String getSignal() {
        return this.signal;
    }

    public final long getThreadId() {
        return this.threadId;
    }

    public final String getThreadName() {
        return this.threadName;
    }

    public final void setAbortMsg(String abortMsg) {
        this.abortMsg = abortMsg;
    }

    public final void setBackTrace(List<NativeBackTraceInfo> backTrace) {
        this.backTrace = backTrace;
    }

    public final void setJavaStackTrace(List<NativeJavaTraceInfo> javaStackTrace) {
        this.javaStackTrace = javaStackTrace;
    }

    public final void setProcessId(int processId) {
        this.processId = processId;
    }

    public final void setProcessName(String processName) {
        this.processName = processName;
    }

    public final void setSignal(String signal) {
        this.signal = signal;
    }

    public final void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public final void setThreadName(String threadName) {
        this.threadName = threadName;
    }
}
