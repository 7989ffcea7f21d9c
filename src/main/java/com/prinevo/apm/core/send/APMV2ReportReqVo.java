/*
 * Holds one report, generic in its context type T, whose fields Gson writes under the keys app_id,
 * who, report_id, what, context, when, platform, app, biz, net and ui. withSendSetting fills
 * reportId, appId, who, what and when in one call and returns the same object, so it can be
 * chained after construction. Context, platform, app, biz, net and ui are set only through their
 * setters.
 */
package com.prinevo.apm.core.send;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.apis.config.APMInfoConfig;
import com.prinevo.infra.apm.internal.data.model.ApmV2AppInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2BusinessInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2NetInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2Platform;
import com.prinevo.infra.apm.internal.data.model.ApmV2UIInfo;
import com.prinevo.apm.modelv2.context.ApmV2BaseContext;

import app.device2.ModuleRegistry;

import java.util.UUID;

/**
 * The bound limits context to ApmV2BaseContext subtypes, and getContext returns T itself, so
 * callers need no cast.
 */
public final class APMV2ReportReqVo <T extends ApmV2BaseContext> {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("who")
    private String who;

    @SerializedName("report_id")
    private String reportId;

    @SerializedName("what")
    private String what;

    @SerializedName("context")
    private T context;

    /**
     * when is a boxed Long, so it stays null until withSendSetting or setWhen assigns it.
     */
    @SerializedName("when")
    private Long when;

    @SerializedName("platform")
    private ApmV2Platform platform;

    @SerializedName("app")
    private ApmV2AppInfo app;

    @SerializedName("biz")
    private ApmV2BusinessInfo biz;

    @SerializedName("net")
    private ApmV2NetInfo net;

    @SerializedName("ui")
    private ApmV2UIInfo ui;

    public final ApmV2AppInfo getApp() {
        return this.app;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final ApmV2BusinessInfo getBiz() {
        return this.biz;
    }

    public final T getContext() {
        return this.context;
    }

    public final ApmV2NetInfo getNet() {
        return this.net;
    }

    public final ApmV2Platform getPlatform() {
        return this.platform;
    }

    public final String getReportId() {
        return this.reportId;
    }

    public final ApmV2UIInfo getUi() {
        return this.ui;
    }

    public final String getWhat() {
        return this.what;
    }

    public final Long getWhen() {
        return this.when;
    }

    public final String getWho() {
        return this.who;
    }

    public final void setApp(ApmV2AppInfo app) {
        this.app = app;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setBiz(ApmV2BusinessInfo biz) {
        this.biz = biz;
    }

    public final void setContext(T context) {
        this.context = context;
    }

    public final void setNet(ApmV2NetInfo net) {
        this.net = net;
    }

    public final void setPlatform(ApmV2Platform platform) {
        this.platform = platform;
    }

    public final void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public final void setUi(ApmV2UIInfo ui) {
        this.ui = ui;
    }

    public final void setWhat(String what) {
        this.what = what;
    }

    public final void setWhen(Long when) {
        this.when = when;
    }

    public final void setWho(String who) {
        this.who = who;
    }

    /**
     * Each call overwrites reportId with a new random UUID, so calling it twice gives the report a
     * different id. appId comes from APM.mainConfig, who from the device id in APMInfoConfig, and
     * what from the argument.
     */
    public final APMV2ReportReqVo<T> withSendSetting(String what) {
        this.reportId = UUID.randomUUID().toString();
        this.appId = APM.mainConfig.getAppId();
        this.who = APMInfoConfig.INSTANCE.getDeviceId();
        this.what = what;
        // The timestamp is the value of ModuleRegistry.instance.currentTime() at the moment this
        // method runs.
        this.when = ModuleRegistry.instance.currentTime();
        return this;
    }

}
