/*
 * Describes one ANR event as a Gson-mapped record on top of the timestamp-carrying base context: a
 * message, a name, the process id and name, optional React Native info and a nested list of
 * back-trace frame lists. Callers fill it through setters, and Gson writes it under the snake_case
 * keys, the inherited timestamp included.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.apis.model.APMReactNativeInfo;
import com.prinevo.infra.apm.internal.data.model.info.AnrBackTraceInfo;

import java.util.List;

public final class ApmV2ANR extends ApmV2BaseContext {

    @SerializedName("anr_info_rn")
    private APMReactNativeInfo anrInfoRn;
    @SerializedName("anr_msg")
    private String anrMsg;
    @SerializedName("anr_name")
    private String anrName;
    /**
     * A primitive int, so it reads 0 until set and is always serialized, even when no process id
     * was recorded.
     */
    @SerializedName("anr_process_id")
    private int anrProcessId;
    @SerializedName("anr_process_name")
    private String anrProcessName;
    /**
     * The wildcard element type lets setAnrStackTraces accept any list of AnrBackTraceInfo lists,
     * such as one built from ArrayLists.
     */
    @SerializedName("anr_stack_traces")
    private List<? extends List<AnrBackTraceInfo>> anrStackTraces;

    public ApmV2ANR() {
    }

    public final APMReactNativeInfo getAnrInfoRn() {
        return anrInfoRn;
    }

    public final String getAnrMsg() {
        return anrMsg;
    }

    public final String getAnrName() {
        return anrName;
    }

    public final int getAnrProcessId() {
        return anrProcessId;
    }

    public final String getAnrProcessName() {
        return anrProcessName;
    }

    /**
     * The cast goes through the raw List to drop the wildcard; the stored list is returned as it
     * is, not copied, so caller edits change this record.
     */
    @SuppressWarnings("unchecked")
    public final List<List<AnrBackTraceInfo>> getAnrStackTraces() {
        return (List<List<AnrBackTraceInfo>>) (List) anrStackTraces;
    }

    public final void setAnrInfoRn(APMReactNativeInfo anrInfoRn) {
        this.anrInfoRn = anrInfoRn;
    }

    public final void setAnrMsg(String anrMsg) {
        this.anrMsg = anrMsg;
    }

    public final void setAnrName(String anrName) {
        this.anrName = anrName;
    }

    public final void setAnrProcessId(int anrProcessId) {
        this.anrProcessId = anrProcessId;
    }

    public final void setAnrProcessName(String anrProcessName) {
        this.anrProcessName = anrProcessName;
    }

    public final void setAnrStackTraces(List<? extends List<AnrBackTraceInfo>> anrStackTraces) {
        this.anrStackTraces = anrStackTraces;
    }
}
