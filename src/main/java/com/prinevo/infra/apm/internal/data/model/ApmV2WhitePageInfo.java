/*
 * Records the outcome of a white-page check as a Gson-mapped record: an algorithm name, whether
 * the page was judged white, whether an X5 WebView was in use, a page structure string, a
 * percentage, a timing string and the page URL. It holds no logic; callers fill it through setters
 * and Gson reads the fields directly under their @SerializedName keys.
 */
package com.prinevo.infra.apm.internal.data.model;

import com.google.gson.annotations.SerializedName;

public final class ApmV2WhitePageInfo {

    @SerializedName("algorithm")
    private String algorithm;
    @SerializedName("is_white_page")
    private Boolean isWhitePage;
    @SerializedName("is_x5_webview")
    private Boolean isX5WebView;
    @SerializedName("page_struct")
    private String pageStruct;
    /**
     * A primitive int, so it reads 0 until set and is always written to JSON, unlike the boxed
     * fields, which stay null.
     */
    @SerializedName("percentage")
    private int percentage;
    @SerializedName("timing")
    private String timing;
    @SerializedName("web_url")
    private String webUrl;

    public ApmV2WhitePageInfo() {
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    public final String getPageStruct() {
        return pageStruct;
    }

    public final int getPercentage() {
        return percentage;
    }

    public final String getTiming() {
        return timing;
    }

    public final String getWebUrl() {
        return webUrl;
    }

    /**
     * The Boolean accessors take an is-prefix while their setters drop it (setWhitePage,
     * setX5WebView); Gson ignores these method names and works from the annotated fields.
     */
    public final Boolean isWhitePage() {
        return isWhitePage;
    }

    public final Boolean isX5WebView() {
        return isX5WebView;
    }

    public final void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public final void setPageStruct(String pageStruct) {
        this.pageStruct = pageStruct;
    }

    public final void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public final void setTiming(String timing) {
        this.timing = timing;
    }

    public final void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public final void setWhitePage(Boolean isWhitePage) {
        this.isWhitePage = isWhitePage;
    }

    public final void setX5WebView(Boolean isX5WebView) {
        this.isX5WebView = isX5WebView;
    }
}
