/*
 * Copies one stack frame into a serializable form with one-letter Gson keys, turning absent class,
 * file or method names into empty strings.
 */
package com.prinevo.infra.apm.internal.data.model.info

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StackTraceElementInfo(e: StackTraceElement): Serializable {
    /**
     * JvmField exposes this as a plain field to Java callers.
     */
    @JvmField @SerializedName("c") var className: String = e.className.orEmpty()
    @SerializedName("f") var fileName: String = e.fileName.orEmpty()
    @SerializedName("i_n") var isNativeMethod: Boolean = e.isNativeMethod
    @SerializedName("l") var lineNumber: Int = e.lineNumber // 负数表示未知
    @SerializedName("m") var methodName: String = e.methodName.orEmpty()
}
