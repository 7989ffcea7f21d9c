/*
 * Holds one ANR report for Gson to serialise: the shared BaseApmInfo fields plus process id and
 * name, ANR name and message, the resume-page code file, the remaining activities and nested stack
 * traces. Gson reads fields, not accessors, so each JSON key comes from the field's
 * @SerializedName. Renaming a field or method leaves the output unchanged, while editing an
 * annotation changes the uploaded key. Accessors do no checking, so null strings and lists pass
 * straight through.
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.info.AnrBackTraceInfo;
import com.prinevo.apm.model.info.sub.ActivityStackItem;

import java.util.List;

/**
 * 将GSON序列化后 Upload 的 {ANR} 数据模型
 * 序列化key中间用_分隔
 */
public final class ApmAnrInfo extends BaseApmInfo {

    /**
     * anr_process_id
     */
    @SerializedName("anr_process_id")
    private int anrProcessId;

    /**
     * anr_process_name
     */
    @SerializedName("anr_process_name")
    private String anrProcessName;

    /**
     * anr_name
     */
    @SerializedName("anr_name")
    private String anrName;

    /**
     * anr_msg
     */
    @SerializedName("anr_msg")
    private String anrMsg;

    /**
     * app_run_resume_page_code_file
     */
    @SerializedName("app_run_resume_page_code_file")
    private String resumePageCodeFile;

    /**
     * app_run_remain_activities
     */
    @SerializedName("app_run_remain_activities")
    private List<? extends ActivityStackItem> currentRemainActivities;

    /**
     * anr_stack_traces
     */
    @SerializedName("anr_stack_traces")
    private List<? extends List<AnrBackTraceInfo>> anrStackTraces;

    public final String getAnrMsg() {
        return anrMsg;
    }

    public final String getAnrName() {
        return anrName;
    }

    public final int getAnrProcessId() {
        return anrProcessId;
    }

    public final String getAnrProcessName() {
        return anrProcessName;
    }

    /**
     * The cast only narrows the wildcard field type for callers and checks no elements at runtime.
     * It hands back the stored list itself, so edits through the result change what this object
     * serialises.
     */
    public final List<List<AnrBackTraceInfo>> getAnrStackTraces() {
        return (List<List<AnrBackTraceInfo>>) anrStackTraces;
    }

    /**
     * Uses the same narrowing cast as the stack-trace getter: a list of an ActivityStackItem
     * subtype stored through the setter comes back under the base element type, without copying.
     */
    public final List<ActivityStackItem> getCurrentRemainActivities() {
        return (List<ActivityStackItem>) currentRemainActivities;
    }

    public final String getResumePageCodeFile() {
        return resumePageCodeFile;
    }

    public final void setAnrMsg(String anrMsg) {
        this.anrMsg = anrMsg;
    }

    public final void setAnrName(String anrName) {
        this.anrName = anrName;
    }

    public final void setAnrProcessId(int anrProcessId) {
        this.anrProcessId = anrProcessId;
    }

    public final void setAnrProcessName(String anrProcessName) {
        this.anrProcessName = anrProcessName;
    }

    /**
     * Accepts any list whose element type is a subtype of List<AnrBackTraceInfo>, and keeps the
     * reference rather than a copy.
     */
    public final void setAnrStackTraces(List<? extends List<AnrBackTraceInfo>> anrStackTraces) {
        this.anrStackTraces = anrStackTraces;
    }

    public final void setCurrentRemainActivities(List<? extends ActivityStackItem> currentRemainActivities) {
        this.currentRemainActivities = currentRemainActivities;
    }

    public final void setResumePageCodeFile(String resumePageCodeFile) {
        this.resumePageCodeFile = resumePageCodeFile;
    }
}
