/*
 * Times four phases of one page, total, load, network request and render, by opening and closing
 * APM performance traces. All four phases share the page name and one trace id generated per
 * instance, so their traces can be grouped together. Each begin stores the key returned by
 * APMPerformanceTrace.beginTrace, and the matching end passes that key back, so each end must
 * follow its begin on the same instance.
 */
package com.prinevo.infra.apm.internal.catcher.performance;

import com.prinevo.infra.apm.apis.PagePerformanceTrace;
import com.prinevo.infra.apm.apis.model.PerformanceEventModel;
import com.prinevo.infra.apm.internal.APMPerformanceTrace;
import com.prinevo.infra.apm.internal.data.enums.ApmPerfEnum;

public final class PagePerformanceTraceImpl implements PagePerformanceTrace {

    private final String pageName;

    public PagePerformanceTraceImpl(String pageName) {
        super();
        this.pageName = pageName;
    }

    private final String mTraceId = PerformanceEventModel.Companion.generateTraceId();

    private String mTraceKeyTotal;
    private String mTraceKeyLoad;
    private String mTraceKeyNetRequest;
    private String mTraceKeyRender;

    private String beginTrace(PerformanceEventModel model) {
        // Every phase passes the same two null arguments and the value 30000 through unchanged to
        // APMPerformanceTrace.beginTrace.
        return APMPerformanceTrace.beginTrace(model, null, null, Integer.valueOf(30000));
    }

    /**
     * 页面整体加载时间
     */
    @Override
    public void beginTraceTotal() {
        // Calling this again before endTraceTotal overwrites the stored key, so the earlier trace
        // can no longer be ended from this object.
        mTraceKeyTotal = beginTrace(new PerformanceEventModel(
                ApmPerfEnum.Tag.APPLICATION,
                "PageTime",
                "Total",
                pageName,
                mTraceId
        ));
    }

    @Override
    public void endTraceTotal() {
        // If beginTraceTotal was never called, the key is still null when it is passed to
        // endTrace.
        APMPerformanceTrace.endTrace(mTraceKeyTotal);
    }

    /**
     * 页面load阶段时间
     */
    @Override
    public void beginTraceLoad() {
        mTraceKeyLoad = beginTrace(new PerformanceEventModel(
                ApmPerfEnum.Tag.APPLICATION,
                "PageTime",
                "Load",
                pageName,
                mTraceId
        ));
    }

    @Override
    public void endTraceLoad() {
        APMPerformanceTrace.endTrace(mTraceKeyLoad);
    }

    /**
     * 页面网络请求耗时
     */
    @Override
    public void beginTraceNetRequest() {
        mTraceKeyNetRequest = beginTrace(new PerformanceEventModel(
                ApmPerfEnum.Tag.APPLICATION,
                "PageTime",
                "NetRequest",
                pageName,
                mTraceId
        ));
    }

    @Override
    public void endTraceNetRequest() {
        APMPerformanceTrace.endTrace(mTraceKeyNetRequest);
    }

    @Override
    public void beginTraceRender() {
        mTraceKeyRender = beginTrace(new PerformanceEventModel(
                ApmPerfEnum.Tag.APPLICATION,
                "PageTime",
                "Render",
                pageName,
                mTraceId
        ));
    }

    @Override
    public void endTraceRender() {
        APMPerformanceTrace.endTrace(mTraceKeyRender);
    }
}
