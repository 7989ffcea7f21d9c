package com.prinevo.apm.model.info;

import java.io.Serializable;

/**
 * Is in charge of : User operation oplog info
 */
public class OpTraceInfo implements Serializable {
}
