/*
 * Holds one thread's name, id, and copied stack frames for serialization.
 */
package com.prinevo.apm.model.info;

import java.io.Serializable;
import java.util.List;

public class ThreadInfo implements Serializable {

    public String name;
    public long id;
    public List<StackTraceElementInfo> stackTraceList;
}
