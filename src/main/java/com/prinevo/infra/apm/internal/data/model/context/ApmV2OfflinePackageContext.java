/*
 * Reports offline package results as a Gson-mapped context. For each of three stages (download,
 * patch and use) it keeps one JSON object for failures and one for successes, plus a sampling type
 * string and the inherited timestamp. The objects are Gson JsonObject trees, so their inner keys
 * are whatever callers put in, and Gson embeds them as nested JSON with no fixed schema.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class ApmV2OfflinePackageContext extends ApmV2BaseContext {

    /**
     * The field names say Fail while the keys say failed; the key strings, not the names, fix the
     * JSON format.
     */
    @SerializedName("download_failed_biz")
    private JsonObject downloadFailBiz;
    @SerializedName("download_success_biz")
    private JsonObject downloadSuccessBiz;
    @SerializedName("patch_failed_biz")
    private JsonObject patchFailBiz;
    @SerializedName("patch_success_biz")
    private JsonObject patchSuccessBiz;
    /**
     * A plain string field under the same sampling_type key that ApmV2SamplingBase uses, though
     * this class extends ApmV2BaseContext directly.
     */
    @SerializedName("sampling_type")
    private String samplingType;
    @SerializedName("used_failed_biz")
    private JsonObject usedFailBiz;
    @SerializedName("used_success_biz")
    private JsonObject usedSuccessBiz;

    public ApmV2OfflinePackageContext() {
    }

    /**
     * The getters return the stored JsonObject itself, so a caller that adds members changes this
     * record.
     */
    public final JsonObject getDownloadFailBiz() {
        return downloadFailBiz;
    }

    public final JsonObject getDownloadSuccessBiz() {
        return downloadSuccessBiz;
    }

    public final JsonObject getPatchFailBiz() {
        return patchFailBiz;
    }

    public final JsonObject getPatchSuccessBiz() {
        return patchSuccessBiz;
    }

    public final String getSamplingType() {
        return samplingType;
    }

    public final JsonObject getUsedFailBiz() {
        return usedFailBiz;
    }

    public final JsonObject getUsedSuccessBiz() {
        return usedSuccessBiz;
    }

    public final void setDownloadFailBiz(JsonObject downloadFailBiz) {
        this.downloadFailBiz = downloadFailBiz;
    }

    public final void setDownloadSuccessBiz(JsonObject downloadSuccessBiz) {
        this.downloadSuccessBiz = downloadSuccessBiz;
    }

    public final void setPatchFailBiz(JsonObject patchFailBiz) {
        this.patchFailBiz = patchFailBiz;
    }

    public final void setPatchSuccessBiz(JsonObject patchSuccessBiz) {
        this.patchSuccessBiz = patchSuccessBiz;
    }

    public final void setSamplingType(String samplingType) {
        this.samplingType = samplingType;
    }

    public final void setUsedFailBiz(JsonObject usedFailBiz) {
        this.usedFailBiz = usedFailBiz;
    }

    public final void setUsedSuccessBiz(JsonObject usedSuccessBiz) {
        this.usedSuccessBiz = usedSuccessBiz;
    }

}
