/*
 * One timing point made of key, tag and target strings and a boxed long value, each written under
 * a perf_ prefixed key. Unset fields stay null, and Gson omits them by default.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

/**
 * 打点相关数据
 *
 */
public final class ApmV2PerformanceTimeConsuming extends ApmV2BaseContext {

    public final String getPerfKey() {
        return perfKey;
    }

    public final String getPerfTag() {
        return perfTag;
    }

    public final String getPerfTarget() {
        return perfTarget;
    }

    public final Long getPerfValueLong() {
        return perfValueLong;
    }

    public final void setPerfKey(String perfKey) {
        this.perfKey = perfKey;
    }

    public final void setPerfTag(String perfTag) {
        this.perfTag = perfTag;
    }

    public final void setPerfTarget(String perfTarget) {
        this.perfTarget = perfTarget;
    }

    public final void setPerfValueLong(Long perfValueLong) {
        this.perfValueLong = perfValueLong;
    }

    @SerializedName("perf_key")
    private String perfKey;
    @SerializedName("perf_tag")
    private String perfTag;
    @SerializedName("perf_target")
    private String perfTarget;
    /**
     * A boxed Long, so a missing value stays null and can be told apart from 0, unlike the
     * primitive counts in ApmV2NetTrace.
     */
    @SerializedName("perf_value_long")
    private Long perfValueLong;
}
