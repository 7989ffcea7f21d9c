/*
 * Serializable snapshot of device state. The network fields start as null rather than false, so an
 * unset value stays distinct from a known disconnect.
 */
package com.prinevo.apm.model.info;

import java.io.Serializable;

public class DeviceStatusInfo implements Serializable {

    public Boolean netWorkHasConnected = null;
    public Boolean wifiHasConntected = null;
    public String networkOperatorName = null;
    public String networkType = null;
    public boolean root = false;
    public float memorySpace;//可用内存
    public int ramSpace;
    public String RomSpace;//ROM空间
    public String SDCardSpace;//存储卡


}
