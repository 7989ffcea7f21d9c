/*
 * Records a span as a start time and a length, both primitive longs that read 0 until set, under
 * the process-active sampling kind.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.internal.data.enums.ApmSamplingType;

public class ApmV2SamplingProcessActive extends ApmV2SamplingBase {
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("time_len")
    private long timeLen;

    /**
     * Tags the record with the PROCESS_ACTIVE_TIME value so that it serializes with that
     * sampling_type; Gson also runs this constructor when parsing.
     */
    public ApmV2SamplingProcessActive() {
        setSamplingType(ApmSamplingType.PROCESS_ACTIVE_TIME.getValue());
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getTimeLen() {
        return timeLen;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setTimeLen(long timeLen) {
        this.timeLen = timeLen;
    }
}
