/*
 * One named lifecycle event for an activity identity.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub;

import java.io.Serializable;

import app.device2.ModuleRegistry;

public final class ActivityLifecycleInfo implements Serializable {
    public ActivityIdentity identity;
    public String lifecycleName;
    /**
     * Set from the ModuleRegistry clock at construction.
     */
    private final long time = ModuleRegistry.instance.currentTime();
}
