/*
 * Adds a sampling type string, key sampling_type, to the timestamp base. The two sampling
 * subclasses here set it in their constructors, so each concrete record carries its kind.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;

public class ApmV2SamplingBase extends ApmV2BaseContext {
    @SerializedName("sampling_type")
    private String samplingType;

    public ApmV2SamplingBase() {
    }

    public final String getSamplingType() {
        return samplingType;
    }

    public final void setSamplingType(String samplingType) {
        this.samplingType = samplingType;
    }
}
