package com.prinevo.infra.apm.apis;

/**
 * The load, render and network-request spans are begun and ended apart from the total span, each
 * through its own pair of calls.
 */
public interface PagePerformanceTrace {

    /**
     * 开始页面总耗时 trace
     */
    void beginTraceTotal();

    /**
     * 结束页面总耗时 trace
     */
    void endTraceTotal();

    /**
     * 开始子项页面资源加载 trace
     */
    void beginTraceLoad();

    /**
     * 结束子项页面资源加载 trace
     */
    void endTraceLoad();

    /**
     * 开始页面渲染接口 trace
     */
    void beginTraceRender();

    /**
     * 结束页面渲染接口 trace
     */
    void endTraceRender();

    /**
     * 开始页面请求网络接口 trace
     */
    void beginTraceNetRequest();

    /**
     * 结束页面请求网络接口 trace
     */
    void endTraceNetRequest();
}
