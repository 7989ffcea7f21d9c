/*
 * Adds a localized message and a Java stack-frame list to the shared crash fields for Gson upload.
 * The public crashType field starts null, so under Gson's default settings crash_type is omitted
 * unless a caller assigns it. The native model instead presets it to "native".
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.info.StackTraceElementInfo;

import java.util.List;

/**
 * 将GSON序列化后 Upload 的 {CRASH} Java 问题数据模型
 * 序列化key中间用_分隔
 */
public class ApmJavaCrashInfo extends ApmBaseCrashInfo {

    /**
     * crash_type
     */
    @SerializedName("crash_type")
    public String crashType = null;

    /**
     * crash_info_localized_msg
     */
    @SerializedName("crash_info_localized_msg")
    private String crashInfoLocalizedMsg;

    /**
     * crash_stack
     */
    @SerializedName("crash_stack")
    private List<StackTraceElementInfo> crashStack;

    public String getCrashInfoLocalizedMsg() {
        return crashInfoLocalizedMsg;
    }

    public List<StackTraceElementInfo> getCrashStack() {
        return crashStack;
    }

    public void setCrashInfoLocalizedMsg(String crashInfoLocalizedMsg) {
        this.crashInfoLocalizedMsg = crashInfoLocalizedMsg;
    }

    public void setCrashStack(List<StackTraceElementInfo> crashStack) {
        this.crashStack = crashStack;
    }
}
