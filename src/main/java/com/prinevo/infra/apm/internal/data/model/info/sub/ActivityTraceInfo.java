/*
 * Per-activity timing and resume state; volatile fields make updates visible across threads.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub;

import java.io.Serializable;

public final class ActivityTraceInfo implements Serializable {
    public String classSimpleName;
    public volatile long createTime;
    public volatile long destroyTime;
    public volatile long firstResumeTime;
    public volatile boolean resume;
}
