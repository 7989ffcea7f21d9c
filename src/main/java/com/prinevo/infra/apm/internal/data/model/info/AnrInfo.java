/*
 * Mutable holder for one ANR record: process id and name, a name, short and long messages, and
 * stack traces as a list of traces, each a list of AnrBackTraceInfo frames. Fields start null,
 * setters store the given references, and getters return them unchanged.
 */
package com.prinevo.infra.apm.internal.data.model.info;

import java.util.List;

public final class AnrInfo {
    private List<String> longMsg;
    private String name;
    private String processId;
    private String processName;
    private String shortMsg;
    /**
     * The outer list holds one trace per entry; the wildcard lets the setter accept lists whose
     * elements are any List subtype.
     */
    private List<? extends List<AnrBackTraceInfo>> stackTraces;

    public final List<String> getLongMsg() {
        return this.longMsg;
    }

    public final String getName() {
        return this.name;
    }

    public final String getProcessId() {
        return this.processId;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final String getShortMsg() {
        return this.shortMsg;
    }

    public final List<List<AnrBackTraceInfo>> getStackTraces() {
        return (List<List<AnrBackTraceInfo>>) this.stackTraces;
    }

    public final void setLongMsg(List<String> longMsg) {
        this.longMsg = longMsg;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setProcessId(String processId) {
        this.processId = processId;
    }

    public final void setProcessName(String processName) {
        this.processName = processName;
    }

    public final void setShortMsg(String shortMsg) {
        this.shortMsg = shortMsg;
    }

    public final void setStackTraces(List<? extends List<AnrBackTraceInfo>> stackTraces) {
        this.stackTraces = stackTraces;
    }
}
