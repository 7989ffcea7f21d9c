/*
 * Root of every report model here: holds one boxed timestamp, which Gson writes as "timestamp" in
 * each subclass's JSON.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

/**
 * APMV2模型基础数据类
 *
 */
public class ApmV2BaseContext {

    @SerializedName("timestamp")
    private Long timestamp;

    public final Long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
