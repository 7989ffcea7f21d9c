/*
 * Holds one ANR record as plain fields behind final getters and setters: process id, name, process
 * name, a short reason, the raw message lines, and the call stacks of each recorded thread.
 * Nothing is computed, and each setter stores the reference it is given.
 */
package com.prinevo.apm.model.info;

import java.util.List;

public  final class AnrInfo {
    private  String processId; //pid
    private  String name; //name
    private  String processName; //processName
    private  String shortMsg;//anr大概原因

    public final String getProcessId() {
        return processId;
    }

    public final void setProcessId(String processId) {
        this.processId = processId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getProcessName() {
        return processName;
    }

    public final void setProcessName(String processName) {
        this.processName = processName;
    }

    public final String getShortMsg() {
        return shortMsg;
    }

    public final void setShortMsg(String shortMsg) {
        this.shortMsg = shortMsg;
    }

    public final List<String> getLongMsg() {
        return longMsg;
    }

    public final void setLongMsg(List<String> longMsg) {
        this.longMsg = longMsg;
    }

    /**
     * The field uses a wildcard, so setStackTraces accepts any list of AnrBackTraceInfo lists.
     * This getter casts it through a raw List to hand it back as List<List<AnrBackTraceInfo>>,
     * which is an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    public final List<List<AnrBackTraceInfo>> getStackTraces() {
        return (List<List<AnrBackTraceInfo>>) (List) stackTraces;
    }

    public final void setStackTraces(List<? extends List<AnrBackTraceInfo>> stackTraces) {
        this.stackTraces = stackTraces;
    }

    private  List<String> longMsg;//长消息，原始信息
    private  List<? extends List<AnrBackTraceInfo>> stackTraces;//该日志所记录的线程及其调用栈信息


}
