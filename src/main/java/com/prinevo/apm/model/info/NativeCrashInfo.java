/*
 * Holds one native crash: the signal, process and thread identity, abort message, and its native
 * and Java stack lines.
 */
package com.prinevo.apm.model.info;

import java.util.List;

public class NativeCrashInfo {

    public String signal;
    public int processId;
    public String processName;
    public String threadName;
    public long threadId;
    public String abortMsg;
    public List<NativeBackTraceInfo> backTrace;
    public List<NativeJavaTraceInfo> javaStackTrace;
}
