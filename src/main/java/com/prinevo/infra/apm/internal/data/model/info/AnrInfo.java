package com.prinevo.infra.apm.internal.data.model.info;

import java.util.List;

/**
 * Holds one ANR report: process identity, short and long messages, and stack traces grouped as a
 * list of lists. Every field is null until set.
 */
public final class AnrInfo {
    private List<String> longMsg;
    private String name;
    private String processId;
    private String processName;
    private String shortMsg;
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

    /**
     * Unchecked cast from the wildcard type. The list returned is the stored object itself, not a
     * copy.
     */
    public final List<List<AnrBackTraceInfo>> getStackTraces() {
        return (List<List<AnrBackTraceInfo>>) this.stackTraces;
    }

    public final void setLongMsg(List<String> list) {
        this.longMsg = list;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setProcessId(String str) {
        this.processId = str;
    }

    public final void setProcessName(String str) {
        this.processName = str;
    }

    public final void setShortMsg(String str) {
        this.shortMsg = str;
    }

    public final void setStackTraces(List<? extends List<AnrBackTraceInfo>> list) {
        this.stackTraces = list;
    }
}
