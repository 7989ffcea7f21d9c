/*
 * Serializable timing record for one activity. The times start at 0 and resume starts false until
 * set.
 */
package com.prinevo.apm.model.info.sub;

import java.io.Serializable;

public class ActivityTraceInfo implements Serializable {

    public long createTime = 0;
    public long destroyTime = 0;
    public boolean resume = false;
    public String classSimpleName ;

    public long firstResumeTime = 0;

}
