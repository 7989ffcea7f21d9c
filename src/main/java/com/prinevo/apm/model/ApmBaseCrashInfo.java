/*
 * Carries the crash fields shared by the Java and native crash models that extend it, on top of
 * BaseApmInfo: message, process and thread ids and names, throwable name, resume-page code file
 * and remaining activity stack. The class and its accessors are not final, so subclasses add their
 * own keys such as crash_type and their stack lists. A subclass field must not reuse a key already
 * declared here or in BaseApmInfo, because Gson rejects duplicate serialized names within one
 * class hierarchy.
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.info.sub.ActivityStackItem;

import java.util.List;

/**
 * 将GSON序列化后 Upload 的 {CRASH} 数据模型
 * 序列化key中间用_分隔
 */
public class ApmBaseCrashInfo extends BaseApmInfo {

    /**
     * crash_info_msg
     */
    @SerializedName("crash_info_msg")
    private String crashInfoMsg;
    /**
     * crash_info_process_id
     */
    @SerializedName("crash_info_process_id")
    private int crashInfoProcessId;
    /**
     * crash_info_process_name
     */
    @SerializedName("crash_info_process_name")
    private String crashInfoProcessName;
    /**
     * crash_info_thread_id
     */
    @SerializedName("crash_info_thread_id")
    private long crashInfoThreadId;
    /**
     * crash_info_thread_name
     */
    @SerializedName("crash_info_thread_name")
    private String crashInfoThreadName;
    /**
     * crash_info_throwable_name
     */
    @SerializedName("crash_info_throwable_name")
    private String crashInfoThrowableName;

    /**
     * app_run_resume_page_code_file
     */
    @SerializedName("app_run_resume_page_code_file")
    private String resumePageCodeFile;

    /**
     * app_run_remain_activities
     */
    @SerializedName("app_run_remain_activities")
    private List<ActivityStackItem> currentRemainActivities;

    public String getCrashInfoMsg() {
        return crashInfoMsg;
    }

    /**
     * An id that was never set reads and serialises as 0, while an unset String field is left out
     * of the JSON under Gson's default settings.
     */
    public int getCrashInfoProcessId() {
        return crashInfoProcessId;
    }

    public String getCrashInfoProcessName() {
        return crashInfoProcessName;
    }

    public long getCrashInfoThreadId() {
        return crashInfoThreadId;
    }

    public String getCrashInfoThreadName() {
        return crashInfoThreadName;
    }

    public String getCrashInfoThrowableName() {
        return crashInfoThrowableName;
    }

    /**
     * Returns the stored list reference, or null when the setter was never called.
     */
    public List<ActivityStackItem> getCurrentRemainActivities() {
        return currentRemainActivities;
    }

    public String getResumePageCodeFile() {
        return resumePageCodeFile;
    }

    public void setCrashInfoMsg(String crashInfoMsg) {
        this.crashInfoMsg = crashInfoMsg;
    }

    public void setCrashInfoProcessId(int crashInfoProcessId) {
        this.crashInfoProcessId = crashInfoProcessId;
    }

    public void setCrashInfoProcessName(String crashInfoProcessName) {
        this.crashInfoProcessName = crashInfoProcessName;
    }

    public void setCrashInfoThreadId(long crashInfoThreadId) {
        this.crashInfoThreadId = crashInfoThreadId;
    }

    public void setCrashInfoThreadName(String crashInfoThreadName) {
        this.crashInfoThreadName = crashInfoThreadName;
    }

    public void setCrashInfoThrowableName(String crashInfoThrowableName) {
        this.crashInfoThrowableName = crashInfoThrowableName;
    }

    /**
     * Stores the caller's list as is, so items added to it afterwards still appear when the object
     * is serialised.
     */
    public void setCurrentRemainActivities(List<ActivityStackItem> currentRemainActivities) {
        this.currentRemainActivities = currentRemainActivities;
    }

    public void setResumePageCodeFile(String resumePageCodeFile) {
        this.resumePageCodeFile = resumePageCodeFile;
    }
}
