/*
 * Serializable pairing of an activity's identity with its trace timings.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub;

import java.io.Serializable;

public final class ActivityEntity implements Serializable {
    public ActivityIdentity identity;
    public ActivityTraceInfo traceInfo;
}
