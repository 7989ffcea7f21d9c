/*
 * Holds the process-wide consent flag and mirrors every change into DeviceInfo2's enabled state.
 */
package com.prinevo.infra.apm.internal.utils;

import app.device2.DeviceInfo2;

public final class APMComplianceTroubles {

    public final static APMComplianceTroubles INSTANCE = new APMComplianceTroubles();

    private APMComplianceTroubles() {
    }

    public final boolean isAccept() {
        return accept;
    }

    public final void setAccept(boolean accept) {
        APMComplianceTroubles.accept = accept;
        // Keeps DeviceInfo2 enabled exactly when consent is accepted.
        DeviceInfo2.INSTANCE.setEnabled(accept);
    }

    /**
     * Starts as false, so DeviceInfo2 is not switched on until setAccept(true) is called.
     */
    private static boolean accept = false;

}
