/*
 * Bundles a list of image traces with the inherited timestamp. The images field has no
 * @SerializedName, so Gson uses the field name as its JSON key.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.prinevo.infra.apm.apis.model.ApmImageTrace;

import java.util.List;

public final class ApmV2ImageTracePack extends ApmV2BaseContext {

    private List<ApmImageTrace> images;

    public ApmV2ImageTracePack() {
    }

    public final List<ApmImageTrace> getImages() {
        return images;
    }

    public final void setImages(List<ApmImageTrace> images) {
        this.images = images;
    }
}
