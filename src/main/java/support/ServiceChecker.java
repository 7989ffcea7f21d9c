package support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The debugging aids (logs, statistics, the QA heartbeat) are supported on debuggable builds.
 */
public class ServiceChecker {
    public static boolean isSupported(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
