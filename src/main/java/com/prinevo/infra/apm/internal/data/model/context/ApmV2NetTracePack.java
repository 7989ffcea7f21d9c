/*
 * Bundles a list of ApmV2NetTrace entries with the inherited timestamp. The nets field has no
 * @SerializedName, so Gson writes it under the key nets.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import java.util.List;

public final class ApmV2NetTracePack extends ApmV2BaseContext {
    private List<ApmV2NetTrace> nets;

    public ApmV2NetTracePack() {
    }

    public final List<ApmV2NetTrace> getNets() {
        return nets;
    }

    public final void setNets(List<ApmV2NetTrace> nets) {
        this.nets = nets;
    }
}
