/*
 * Describes one reported error as a Gson-mapped record on top of the timestamp base context. It
 * holds description, type, subtype, simple subtype and value strings, a single stack of frames, a
 * list of full messages, a list of full stacks and optional React Native info. Several Java field
 * names differ from their JSON keys, so the @SerializedName values, not the field names, define
 * the wire format.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.apis.model.APMReactNativeInfo;
import com.prinevo.infra.apm.internal.data.model.info.StackTraceElementInfo;

import java.util.List;

public final class ApmV2Error extends ApmV2BaseContext {

    @SerializedName("error_info_desc")
    private String errorDesc;
    @SerializedName("error_stack")
    private List<StackTraceElementInfo> errorStack;
    /**
     * errorTag maps to error_info_type and errorType maps to error_info_subtype, so each Java name
     * sits one level off from its key.
     */
    @SerializedName("error_info_type")
    private String errorTag;
    @SerializedName("error_info_subtype")
    private String errorType;
    @SerializedName("error_info_subtype_simple")
    private String errorTypeSimple;
    /**
     * Serialized as error_info_value; the field and its accessors are spelled errorvarue, and
     * renaming them in Java would leave the JSON key unchanged.
     */
    @SerializedName("error_info_value")
    private String errorvarue;
    @SerializedName("full_error_msg")
    private List<String> fullErrorMessage;
    /**
     * The wildcard type lets the setter accept any list of frame lists; getFullErrorStack hands
     * back the same object through an unchecked cast.
     */
    @SerializedName("full_error_stack")
    private List<? extends List<StackTraceElementInfo>> fullErrorStack;

    /**
     * Its key uses the err_info_ prefix, unlike the error_info_ prefix of the other info keys.
     */
    @SerializedName("err_info_rn")
    private APMReactNativeInfo errorInfoRn;


    public ApmV2Error() {
    }

    public final String getErrorDesc() {
        return errorDesc;
    }

    public final APMReactNativeInfo getErrorInfoRn() {
        return errorInfoRn;
    }

    public final List<StackTraceElementInfo> getErrorStack() {
        return errorStack;
    }

    public final String getErrorTag() {
        return errorTag;
    }

    public final String getErrorType() {
        return errorType;
    }

    public final String getErrorTypeSimple() {
        return errorTypeSimple;
    }

    public final String getErrorvarue() {
        return errorvarue;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this record.
     */
    public final List<String> getFullErrorMessage() {
        return fullErrorMessage;
    }

    @SuppressWarnings("unchecked")
    public final List<List<StackTraceElementInfo>> getFullErrorStack() {
        return (List<List<StackTraceElementInfo>>) (List) fullErrorStack;
    }

    public final void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public final void setErrorInfoRn(APMReactNativeInfo errorInfoRn) {
        this.errorInfoRn = errorInfoRn;
    }

    public final void setErrorStack(List<StackTraceElementInfo> errorStack) {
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

    public final void setFullErrorStack(List<? extends List<StackTraceElementInfo>> fullErrorStack) {
        this.fullErrorStack = fullErrorStack;
    }
}
