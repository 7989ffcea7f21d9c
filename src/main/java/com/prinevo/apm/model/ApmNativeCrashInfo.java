/*
 * Extends the shared crash fields with two stack lists, NativeBackTraceInfo frames and
 * NativeJavaTraceInfo frames, each under its own JSON key. The public crashType field is preset to
 * "native", so every instance serialises crash_type as native unless code overwrites that field.
 * The lists stay null until set, and Gson's defaults leave them out of the JSON.
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.info.NativeBackTraceInfo;
import com.prinevo.apm.model.info.NativeJavaTraceInfo;

import java.util.List;

/**
 * 将GSON序列化后 Upload 的 {CRASH} Native 问题数据模型
 * 序列化key中间用_分隔
 */
public class ApmNativeCrashInfo extends ApmBaseCrashInfo {

    /**
     * crash_type
     */
    @SerializedName("crash_type")
    public String crashType = "native";

    /**
     * crash_stack_native
     */
    @SerializedName("crash_stack_native")
    private List<NativeBackTraceInfo> crashStackNative;

    /**
     * crash_stack_native_java
     */
    @SerializedName("crash_stack_native_java")
    private List<NativeJavaTraceInfo> crashStackNativeJava;

    public List<NativeBackTraceInfo> getCrashStackNative() {
        return crashStackNative;
    }

    public List<NativeJavaTraceInfo> getCrashStackNativeJava() {
        return crashStackNativeJava;
    }

    public void setCrashStackNative(List<NativeBackTraceInfo> crashStackNative) {
        this.crashStackNative = crashStackNative;
    }

    public void setCrashStackNativeJava(List<NativeJavaTraceInfo> crashStackNativeJava) {
        this.crashStackNativeJava = crashStackNativeJava;
    }
}
