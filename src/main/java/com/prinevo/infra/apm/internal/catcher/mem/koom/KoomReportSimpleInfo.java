/*
 * Carries four memory readings, fds, pss, rss and vss, as strings that Gson serializes under those
 * same JSON keys. Each field has a plain getter and setter; nothing here parses or checks the
 * values, and fields that are never set stay null.
 */
package com.prinevo.infra.apm.internal.catcher.mem.koom;

import com.google.gson.annotations.SerializedName;

/**
 * 简单的内存上报信息
 */
public final class KoomReportSimpleInfo {

    @SerializedName("fds")
    private String fds;

    @SerializedName("pss")
    private String pss;

    @SerializedName("rss")
    private String rss;

    @SerializedName("vss")
    private String vss;

    public String getFds() {
        return fds;
    }

    public void setFds(String fds) {
        this.fds = fds;
    }

    public String getPss() {
        return pss;
    }

    public void setPss(String pss) {
        this.pss = pss;
    }

    public String getRss() {
        return rss;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    public String getVss() {
        return vss;
    }

    public void setVss(String vss) {
        this.vss = vss;
    }
}
