/*
 * Batches performance timing entries; without @SerializedName, Gson writes the list under its
 * field name, "prefs".
 */
package com.prinevo.apm.modelv2.context;

import java.util.List;

public final class ApmV2PerformancePack extends ApmV2BaseContext {

    public final List<ApmV2PerformanceTimeConsuming> getPrefs() {
        return this.prefs;
    }

    public final void setPrefs(List<ApmV2PerformanceTimeConsuming> prefs) {
        this.prefs = prefs;
    }

    private List<ApmV2PerformanceTimeConsuming> prefs;
}
