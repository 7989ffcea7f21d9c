/*
 * Holds one block measurement as a Gson-mapped record: a collect threshold, a cost time and a list
 * of thread stacks, each stack being a list of StackTraceElementInfo frames. It has no logic:
 * callers fill it through setters, and @SerializedName fixes the snake_case JSON keys.
 */
package com.prinevo.infra.apm.internal.data.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.internal.data.model.info.StackTraceElementInfo;

import java.util.List;

public final class ApmV2BlockInfo {

    @SerializedName("collect_threshold")
    private Long collectThreshold;
    @SerializedName("cost_time")
    private Long costTime;
    /**
     * Declared with a wildcard so that setThreadStacks accepts any list whose elements are lists
     * of frames, such as a List<ArrayList<StackTraceElementInfo>>.
     */
    @SerializedName("thread_stacks")
    private List<? extends List<StackTraceElementInfo>> threadStacks;

    public ApmV2BlockInfo() {
    }

    public final Long getCollectThreshold() {
        return collectThreshold;
    }

    public final Long getCostTime() {
        return costTime;
    }

    /**
     * The cast through the raw List drops the wildcard and returns the very same list object, not
     * a copy, so changes made through the result reach this record.
     */
    @SuppressWarnings("unchecked")
    public final List<List<StackTraceElementInfo>> getThreadStacks() {
        return (List<List<StackTraceElementInfo>>) (List) threadStacks;
    }

    public final void setCollectThreshold(Long collectThreshold) {
        this.collectThreshold = collectThreshold;
    }

    public final void setCostTime(Long costTime) {
        this.costTime = costTime;
    }

    public final void setThreadStacks(List<? extends List<StackTraceElementInfo>> threadStacks) {
        this.threadStacks = threadStacks;
    }
}
