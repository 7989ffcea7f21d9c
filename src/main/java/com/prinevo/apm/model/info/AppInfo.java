/*
 * Describes the app's identity as public mutable fields: its package, version code and name,
 * channel, ABI, and build details.
 */
package com.prinevo.apm.model.info;

import java.io.Serializable;

/**
 * App身份
 */
public class AppInfo implements Serializable {

    public String packageName;//包名
    public int appVersionCode;//对应版本code
    public String appVersionName;
    public String channel;//渠道
    public String abi;
    public String buildOp;
    public String buildType;
    public String baseTinkerId;
    public String patchTinkerId;


}
