/*
 * Batches network trace records; with no @SerializedName, Gson keys the list by its field name,
 * "nets".
 */
package com.prinevo.apm.modelv2.context;

import java.util.List;

public final class ApmV2NetTracePack extends ApmV2BaseContext {

    public final List<ApmV2NetTrace> getNets() {
        return this.nets;
    }

    public final void setNets(List<ApmV2NetTrace> nets) {
        this.nets = nets;
    }

    private List<ApmV2NetTrace> nets;
}
