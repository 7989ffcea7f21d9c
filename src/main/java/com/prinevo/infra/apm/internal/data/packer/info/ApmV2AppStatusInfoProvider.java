/*
 * Produces a fresh app status snapshot on each call. It records whether any activity is currently
 * resumed and how long the app has run since the start time held in the main config.
 */
package com.prinevo.infra.apm.internal.data.packer.info;

import android.os.SystemClock;

import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.internal.catcher.activity.ActivityLifecycleCatcher;
import com.prinevo.infra.apm.internal.data.model.info.AppStatusInfo;

public final class ApmV2AppStatusInfoProvider {

    public static final ApmV2AppStatusInfoProvider INSTANCE = new ApmV2AppStatusInfoProvider();

    private ApmV2AppStatusInfoProvider() {
    }

    public final AppStatusInfo getInfo() {
        AppStatusInfo info = new AppStatusInfo();
        info.setRunOnResume(ActivityLifecycleCatcher.INSTANCE.existResumeActivity());
        long currentRealtime = SystemClock.elapsedRealtime();
        // Both values come from the elapsed-realtime clock, which keeps counting during deep
        // sleep: a start of 5000 ms and a current value of 65000 ms give 60000 ms.
        long runningTimeLength = currentRealtime - APM.mainConfig.getAppRunStartElapsedRealtime();
        info.setRunningTimeLength(runningTimeLength);
        return info;
    }

}
