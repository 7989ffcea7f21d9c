/*
 * Writes the resolved process name into a static field of KOOM's MonitorBuildConfig by reflection,
 * and reports success as a boolean.
 */
package com.prinevo.infra.apm.internal.utils;

import android.content.Context;

import com.kwai.koom.base.MonitorBuildConfig;

import java.lang.reflect.Field;

import app.device2.ProcessNameResolver;

public class KoomProcessUtil {
    public static boolean assignProcessName(Context app) {
        try {
            // The field is looked up by name inside the KOOM library
            Field f = MonitorBuildConfig.class.getDeclaredField("processName");
            // Needed to write the field when it is not accessible from this class.
            f.setAccessible(true);
            // The null target means the field is static.
            f.set(null, ProcessNameResolver.INSTANCE.getProcessName(app));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing field or any failed access prints the stack trace and returns false
            // instead of throwing.
            return false;
        }
    }
}
