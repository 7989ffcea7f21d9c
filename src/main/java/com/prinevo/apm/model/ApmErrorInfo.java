/*
 * Models one reported error for Gson upload on top of the BaseApmInfo fields: its stack frames,
 * its process and thread identity, two type strings, and a tag, description and value. The last
 * three have the same shape that ApmErrorException exposes through getTag, getDesc and getValue.
 * Gson serialises the fields directly under their @SerializedName keys, so the key, not the
 * accessor name, is the wire contract. Nothing is validated or defaulted beyond Java's own
 * defaults.
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.info.StackTraceElementInfo;

import java.util.List;

/**
 * Unlike ApmAnrInfo, this class is not final and can be extended. Any subclass field must use a
 * JSON key not already taken here or in BaseApmInfo.
 */
public class ApmErrorInfo extends BaseApmInfo {

    /**
     * error_stack
     */
    @SerializedName("error_stack")
    private List<StackTraceElementInfo> errorStack;

    /**
     * error_info_process_name
     */
    @SerializedName("error_info_process_name")
    private String errorInfoProcessName;

    /**
     * error_info_thread_id
     */
    @SerializedName("error_info_thread_id")
    private long errorInfoThreadId;

    /**
     * error_info_thread_name
     */
    @SerializedName("error_info_thread_name")
    private String errorInfoThreadName;

    /**
     * error_info_process_id
     */
    @SerializedName("error_info_process_id")
    private int errorInfoProcessId;

    /**
     * error_info_tag
     */
    @SerializedName("error_info_tag")
    private String errorTag;

    /**
     * error_info_desc
     */
    @SerializedName("error_info_desc")
    private String errorDesc;

    /**
     * error_info_value
     */
    @SerializedName("error_info_value")
    private String errorValue;

    /**
     * error_info_type
     */
    @SerializedName("error_info_type")
    private String errorType;

    /**
     * error_info_type_simple
     */
    @SerializedName("error_info_type_simple")
    private String errorTypeSimple;

    public String getErrorDesc() {
        return errorDesc;
    }

    /**
     * Unset numeric ids read as 0 and are written as 0, so a 0 in the upload cannot be told apart
     * from a missing id.
     */
    public int getErrorInfoProcessId() {
        return errorInfoProcessId;
    }

    public String getErrorInfoProcessName() {
        return errorInfoProcessName;
    }

    public long getErrorInfoThreadId() {
        return errorInfoThreadId;
    }

    public String getErrorInfoThreadName() {
        return errorInfoThreadName;
    }

    /**
     * Returns the held list itself, not a copy, and null until setErrorStack is called.
     */
    public List<StackTraceElementInfo> getErrorStack() {
        return errorStack;
    }

    public String getErrorTag() {
        return errorTag;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorTypeSimple() {
        return errorTypeSimple;
    }

    public String getErrorValue() {
        return errorValue;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setErrorInfoProcessId(int errorInfoProcessId) {
        this.errorInfoProcessId = errorInfoProcessId;
    }

    public void setErrorInfoProcessName(String errorInfoProcessName) {
        this.errorInfoProcessName = errorInfoProcessName;
    }

    public void setErrorInfoThreadId(long errorInfoThreadId) {
        this.errorInfoThreadId = errorInfoThreadId;
    }

    public void setErrorInfoThreadName(String errorInfoThreadName) {
        this.errorInfoThreadName = errorInfoThreadName;
    }

    public void setErrorStack(List<StackTraceElementInfo> errorStack) {
        this.errorStack = errorStack;
    }

    public void setErrorTag(String errorTag) {
        this.errorTag = errorTag;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setErrorTypeSimple(String errorTypeSimple) {
        this.errorTypeSimple = errorTypeSimple;
    }

    /**
     * Accepts null, which under Gson's defaults drops error_info_value from the JSON.
     */
    public void setErrorValue(String errorValue) {
        this.errorValue = errorValue;
    }
}
