package com.prinevo.apm.model.info.sub;

import app.device2.ModuleRegistry;

import java.io.Serializable;

public class ActivityLifecycleInfo implements Serializable {
    public ActivityIdentity identity;
    public String lifecycleName = null;
    /**
     * Stamped once, at construction, from ModuleRegistry. It is private and has no accessor here.
     */
    private long time = ModuleRegistry.instance.currentTime();
}
