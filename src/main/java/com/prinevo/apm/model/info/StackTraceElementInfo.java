/*
 * Copies the five fields of a StackTraceElement into a serializable object whose Gson keys are one
 * to three characters long, which keeps serialized traces compact.
 */
package com.prinevo.apm.model.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StackTraceElementInfo implements Serializable {

    @SerializedName("c")
    public String className;
    @SerializedName("f")
    public String fileName;
    @SerializedName("i_n")
    public boolean isNativeMethod;
    @SerializedName("l")
    public int lineNumber;
    @SerializedName("m")
    public String methodName;

    /**
     * Reads each value eagerly from the element. fileName may be null, and lineNumber keeps the
     * element's own value, which is negative when the line is unknown.
     */
    public StackTraceElementInfo(StackTraceElement stackTraceElement) {
        this.className = stackTraceElement.getClassName();
        this.fileName = stackTraceElement.getFileName();
        this.isNativeMethod = stackTraceElement.isNativeMethod();
        this.lineNumber = stackTraceElement.getLineNumber();
        this.methodName = stackTraceElement.getMethodName();
    }
}
