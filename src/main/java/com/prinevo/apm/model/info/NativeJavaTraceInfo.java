/*
 * Wraps one Java-side stack line of a native crash, which Gson stores under the JSON key "l" as
 * NativeBackTraceInfo does.
 */
package com.prinevo.apm.model.info;

import com.google.gson.annotations.SerializedName;

public class NativeJavaTraceInfo {
    /**{"l":" libsystem_kernel.dylib (SYS___pthread_kill + 8) [0x1974e6478]"}
     */
    public NativeJavaTraceInfo(String line){
        this.line = line;
    }
    @SerializedName(value = "l")
    public String line;
}
