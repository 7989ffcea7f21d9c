/*
 * Carries a start event's screen description, nested under the key screen, along with the
 * inherited timestamp.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;

public final class ApmV2StartEvent extends ApmV2BaseContext {

    @SerializedName("screen")
    private ApmV2Screen screen;

    public ApmV2StartEvent() {
    }

    public final ApmV2Screen getScreen() {
        return screen;
    }

    public final void setScreen(ApmV2Screen screen) {
        this.screen = screen;
    }
}
