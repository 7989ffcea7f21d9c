package com.prinevo.apm.model.info.sub;

import d.m.c.c.TimeClock;

import java.io.Serializable;

public class ActivityLifecycleInfo implements Serializable {
    public ActivityIdentity identity;
    public String lifecycleName = null;
    /**
     * Stamped once, at construction, from TimeClock. It is private and has no accessor here.
     */
    private long time = TimeClock.clock.currentTime();
}
