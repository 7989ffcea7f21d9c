/*
 * Serializable pair of app status values read when packing reports: whether the app is on resume,
 * which becomes the foreground flag, and the running time length.
 */
package com.prinevo.infra.apm.internal.data.model.info;

import java.io.Serializable;

public final class AppStatusInfo implements Serializable {
    private boolean runOnResume;
    private long runningTimeLength;

    public final boolean getRunOnResume() {
        return this.runOnResume;
    }

    public final long getRunningTimeLength() {
        return this.runningTimeLength;
    }

    public final void setRunOnResume(boolean runOnResume) {
        this.runOnResume = runOnResume;
    }

    public final void setRunningTimeLength(long runningTimeLength) {
        this.runningTimeLength = runningTimeLength;
    }
}
