/*
 * Wraps one native backtrace line, which Gson writes and reads under the short JSON key "l".
 */
package com.prinevo.apm.model.info;

import com.google.gson.annotations.SerializedName;

/***
 *{"l":"#00 pc 00053e20  ..."}
 */
public class NativeBackTraceInfo {
    public NativeBackTraceInfo(String line){
        this.line = line;
    }
    @SerializedName(value = "l")
    public String line;
}
