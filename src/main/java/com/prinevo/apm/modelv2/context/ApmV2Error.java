/*
 * Error report with a description, tag, type, simple type, value and one stack trace, plus lists
 * of full messages and full stacks. Gson writes each field under the key named on it. No field has
 * a default, so unset fields stay null and are omitted under Gson's default settings.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.info.StackTraceElementInfo;

import java.util.List;

public final class ApmV2Error extends ApmV2BaseContext {
    public final String getErrorDesc() {
        return this.errorDesc;
    }

    /**
     * Casts the stored wildcard list to a plain List type and returns that same list, not a copy.
     */
    public final List<StackTraceElementInfo> getErrorStack() {
        return (List)this.errorStack;
    }

    public final String getErrorTag() {
        return this.errorTag;
    }

    public final String getErrorType() {
        return this.errorType;
    }

    public final String getErrorTypeSimple() {
        return this.errorTypeSimple;
    }

    public final String getErrorvarue() {
        return this.errorvarue;
    }

    public final List<String> getFullErrorMessage() {
        return this.fullErrorMessage;
    }

    public final List<List<StackTraceElementInfo>> getFullErrorStack() {
        return (List)this.fullErrorStack;
    }

    public final void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public final void setErrorStack(List<? extends StackTraceElementInfo> errorStack) {
        this.errorStack = errorStack;
    }

    public final void setErrorTag(String errorTag) {
        this.errorTag = errorTag;
    }

    public final void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public final void setErrorTypeSimple(String errorTypeSimple) {
        this.errorTypeSimple = errorTypeSimple;
    }

    public final void setErrorvarue(String errorvarue) {
        this.errorvarue = errorvarue;
    }

    public final void setFullErrorMessage(List<String> fullErrorMessage) {
        this.fullErrorMessage = fullErrorMessage;
    }

    public final void setFullErrorStack(List<? extends List<? extends StackTraceElementInfo>> fullErrorStack) {
        this.fullErrorStack = fullErrorStack;
    }


    @SerializedName("error_stack")
    private List<? extends StackTraceElementInfo> errorStack;

    /**
     * The JSON key, not the field name, is what readers of the output see: errorTag is written as
     * error_info_type, and errorType below as error_info_subtype.
     */
    @SerializedName("error_info_type")
    private String errorTag;
    @SerializedName("error_info_subtype")
    private String errorType;

    @SerializedName("full_error_msg")
    private List<String> fullErrorMessage;
    /**
     * Nested list in which each inner list is one sequence of StackTraceElementInfo; nothing here
     * ties its size to fullErrorMessage.
     */
    @SerializedName("full_error_stack")
    private List<? extends List<? extends StackTraceElementInfo>> fullErrorStack;

    @SerializedName("error_info_desc")
    private String errorDesc;

    @SerializedName("error_info_subtype_simple")
    private String errorTypeSimple;
    /**
     * The field and its accessors use the spelling errorvarue, while the JSON key is
     * error_info_value.
     */
    @SerializedName("error_info_value")
    private String errorvarue;
}
