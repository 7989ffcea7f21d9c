package com.prinevo.apm.modelv2.context;

/**
 * APMV2启动事件
 *
 */
public final class ApmV2StartEvent extends ApmV2BaseContext {

}
