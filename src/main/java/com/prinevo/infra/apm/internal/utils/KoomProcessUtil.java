package com.prinevo.infra.apm.internal.utils;

import android.content.Context;

import com.kwai.koom.base.k_2;

import java.lang.reflect.Field;

import common.ProcessUtil;

public class KoomProcessUtil {
    /**
     * Sets a static field in KOOM to this process's name. Returns false if the lookup or the write
     * fails.
     */
    public static boolean assignProcessName(Context app) {
        try {
            // The field is looked up by its shrunk name inside the KOOM library
            Field f = k_2.class.getDeclaredField("b");
            f.setAccessible(true);
            // The target is null because the field is static.
            f.set(null, ProcessUtil.getProcessName(app));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
