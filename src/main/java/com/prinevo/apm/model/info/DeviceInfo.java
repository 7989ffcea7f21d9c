/*
 * Plain serializable holder of device facts: maker, model, CPU ABI, system version, ROM, memory,
 * and screen size.
 */
package com.prinevo.apm.model.info;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String manufacturer;
    public String model;
    public String cpuAbi;
    public int sysVersionInt;
    public String sysVersionName;
    public String romName;
    public String romVersion;
    public int maxMemory;//手机最大可用的内存空间
    public int scrHeight;
    public int scrWidht;

}
