/*
 * Serializable holder for a list of per-thread stack snapshots.
 */
package com.prinevo.apm.model.info;

import java.io.Serializable;
import java.util.List;

public class ProcessThreadInfo implements Serializable {

    public List<ThreadInfo> threadInfoList;

}
