/*
 * Common crash payload extended by ApmV2CrashJava and ApmV2CrashNative: a message, a throwable
 * name and a string-keyed report map, plus the inherited timestamp. Each field has its own
 * snake_case JSON key, and Gson's default settings leave null fields out of the output.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ApmV2CrashBase extends ApmV2BaseContext {

    @SerializedName("crash_info_msg")
    private String crashInfoMsg;

    @SerializedName("crash_info_throwable_name")
    private String crashInfoThrowableName;

    @SerializedName("crash_report")
    private Map<String, ? extends Object> crashReport;

    public final String getCrashInfoMsg() {
        return this.crashInfoMsg;
    }

    public final String getCrashInfoThrowableName() {
        return this.crashInfoThrowableName;
    }

    /**
     * Returns the stored map itself, cast through a raw Map to widen its value type; no copy is
     * made, so changes made through the result reach this object.
     */
    public final Map<String, Object> getCrashReport() {
        return ((Map)this.crashReport);
    }

    public final void setCrashInfoMsg(String crashInfoMsg) {
        this.crashInfoMsg = crashInfoMsg;
    }

    public final void setCrashInfoThrowableName(String crashInfoThrowableName) {
        this.crashInfoThrowableName = crashInfoThrowableName;
    }

    public final void setCrashReport(Map<String, ? extends Object> crashReport) {
        this.crashReport = crashReport;
    }

    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    public static final String CRASH_REPORT_CRASH_STACK = "crash_stack";
    public static final String CRASH_REPORT_CRASH_STACK_NATIVE_JAVA = "crash_stack_native_java";

    /**
     * Holds no fields or methods; the public constructor takes a DefaultConstructorMarker, ignores
     * it and delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
