/*
 * Root of the context records: it contributes a nullable timestamp, which Gson writes under the
 * key timestamp for every subclass alongside that subclass's own fields.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;

public class ApmV2BaseContext {
    @SerializedName("timestamp")
    private Long timestamp;

    public ApmV2BaseContext() {
    }

    public final Long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
