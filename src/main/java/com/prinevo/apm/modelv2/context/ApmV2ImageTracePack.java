/*
 * Batches image records; with no @SerializedName, Gson keys the list by its field name, "images".
 */
package com.prinevo.apm.modelv2.context;

import java.util.List;

public final class ApmV2ImageTracePack extends ApmV2BaseContext {
    public final List<ApmV2ImageTrace> getImages() {
        return this.images;
    }

    public final void setImages(List<ApmV2ImageTrace> images) {
        this.images = images;
    }

    private List<ApmV2ImageTrace> images;
}
