/*
 * Builds the app description attached to reports and caches it. The first getInfo call gathers the
 * package name, the version from PackageInfo, the ABIs, the build type from the main config, and
 * the channel and patch ids from APMInfoConfig. Later calls return that same cached object.
 */
package com.prinevo.infra.apm.internal.data.packer.info;

import android.content.pm.PackageInfo;

import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.apis.config.APMInfoConfig;
import com.prinevo.infra.apm.internal.data.model.info.AppInfo;
import com.prinevo.infra.apm.internal.utils.DeviceUtil;

public final class ApmV2AppInfoProvider {

    public static final ApmV2AppInfoProvider INSTANCE = new ApmV2AppInfoProvider();

    private ApmV2AppInfoProvider() {
    }

    /**
     * Static cache filled on the first getInfo call; values that change later, such as config
     * fields, are not re-read.
     */
    private static AppInfo sAppBuildInfo;

    public final AppInfo getInfo() {
        if (sAppBuildInfo == null) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(APM.getApplication().getPackageName());
            PackageInfo pi = DeviceUtil.INSTANCE.getPackageInfo(APM.getApplication());
            // If package info cannot be obtained, the version name and code stay unset rather than
            // failing.
            if (pi != null) {
                appInfo.setAppVersionName(pi.versionName);
                appInfo.setAppVersionCode(pi.versionCode);
            }
            appInfo.setAbi(DeviceUtil.INSTANCE.getABIs());
            appInfo.setBuildType(APM.mainConfig.getEnv());
            APMInfoConfig config = APMInfoConfig.INSTANCE;
            appInfo.setChannel(config.getChannel());
            appInfo.setBaseTinkerId(config.getBaseTinkerId());
            appInfo.setPatchTinkerId(config.getPatchTinkerId());
            appInfo.setBuildOp(config.getBuildOp());
            sAppBuildInfo = appInfo;
        }
        return sAppBuildInfo;
    }

}
