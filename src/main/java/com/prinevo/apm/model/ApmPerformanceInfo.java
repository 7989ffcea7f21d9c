/*
 * Records one performance sample as tag, target and key strings plus a boxed Long value, all
 * layered on the BaseApmInfo fields for Gson upload.
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 将GSON序列化后 Upload 的 {PERF} 数据模型
 * 序列化key中间用_分隔
 */
public class ApmPerformanceInfo extends BaseApmInfo {

    /**
     * perf_tag
     */
    @SerializedName("perf_tag")
    private String perfTag;

    /**
     * perf_target
     */
    @SerializedName("perf_target")
    private String perfTarget;

    /**
     * perf_key
     */
    @SerializedName("perf_key")
    private String perfKey;

    /**
     * perf_value_long
     */
    @SerializedName("perf_value_long")
    private Long perfValueLong;

    public String getPerfKey() {
        return perfKey;
    }

    public String getPerfTag() {
        return perfTag;
    }

    public String getPerfTarget() {
        return perfTarget;
    }

    /**
     * Returns a Long that is null until set. Assigning it straight to a long unboxes it and throws
     * NullPointerException in that case.
     */
    public Long getPerfValueLong() {
        return perfValueLong;
    }

    public void setPerfKey(String perfKey) {
        this.perfKey = perfKey;
    }

    public void setPerfTag(String perfTag) {
        this.perfTag = perfTag;
    }

    public void setPerfTarget(String perfTarget) {
        this.perfTarget = perfTarget;
    }

    /**
     * The boxed type lets a sample carry no value at all, which Gson's defaults then leave out of
     * the JSON.
     */
    public void setPerfValueLong(Long perfValue) {
        this.perfValueLong = perfValue;
    }
}
