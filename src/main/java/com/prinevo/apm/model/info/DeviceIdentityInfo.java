/*
 * Plain serializable holder of device identifiers, one public String each, with no logic or
 * checks.
 */
package com.prinevo.apm.model.info;

import java.io.Serializable;

/**
 * Is in charge of : 设备身份追踪信息
 */
public class DeviceIdentityInfo implements Serializable {
    public String deviceId;
    public String androidId;
    public String macAddress;
    public String imei;
    public String oaid;
}
