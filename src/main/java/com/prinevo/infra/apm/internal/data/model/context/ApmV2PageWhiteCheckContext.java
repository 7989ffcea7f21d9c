/*
 * Reports one page's white-page check as a Gson-mapped context. It holds the page name, two
 * nullable Long values under page_init and page_active, a sampling type string and a nested
 * ApmV2WhitePageInfo with the check's result, on top of the inherited timestamp.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.internal.data.model.ApmV2WhitePageInfo;

public final class ApmV2PageWhiteCheckContext extends ApmV2BaseContext {

    /**
     * Boxed Long values, so an unrecorded value stays null rather than 0.
     */
    @SerializedName("page_active")
    private Long pageActive;
    @SerializedName("page_init")
    private Long pageInit;
    @SerializedName("page_name")
    private String pageName;
    @SerializedName("sampling_type")
    private String samplingType;
    /**
     * Serialized as a nested object under white_page, using ApmV2WhitePageInfo's own keys; with
     * Gson's default settings, null leaves the key out.
     */
    @SerializedName("white_page")
    private ApmV2WhitePageInfo whitePageInfo;


    public ApmV2PageWhiteCheckContext() {
    }

    public final Long getPageActive() {
        return pageActive;
    }

    public final Long getPageInit() {
        return pageInit;
    }

    public final String getPageName() {
        return pageName;
    }

    public final String getSamplingType() {
        return samplingType;
    }

    public final ApmV2WhitePageInfo getWhitePageInfo() {
        return whitePageInfo;
    }

    public final void setPageActive(Long pageActive) {
        this.pageActive = pageActive;
    }

    public final void setPageInit(Long pageInit) {
        this.pageInit = pageInit;
    }

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public final void setSamplingType(String samplingType) {
        this.samplingType = samplingType;
    }

    public final void setWhitePageInfo(ApmV2WhitePageInfo whitePageInfo) {
        this.whitePageInfo = whitePageInfo;
    }

}
