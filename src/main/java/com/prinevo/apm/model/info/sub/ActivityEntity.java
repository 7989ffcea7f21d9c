/*
 * Pairs an activity's identity with its lifecycle timing record.
 */
package com.prinevo.apm.model.info.sub;

import java.io.Serializable;

public class ActivityEntity implements Serializable {
    public ActivityIdentity identity ;
    public ActivityTraceInfo traceInfo;
}
