/*
 * Describes UI state for a report: the current page, a list of page names and whether the app ran
 * in the foreground, each mapped by Gson to a snake_case key.
 */
package com.prinevo.infra.apm.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ApmV2UIInfo {
    @SerializedName("page")
    private String page;
    @SerializedName("page_stack")
    private List<String> pageStack;

    /**
     * A boxed Boolean, so an unset value stays null rather than false, and Gson's default settings
     * then omit the key.
     */
    @SerializedName("run_foreground")
    private Boolean runForeground;

    public ApmV2UIInfo() {
    }

    public final String getPage() {
        return page;
    }

    public final List<String> getPageStack() {
        return pageStack;
    }

    public final Boolean getRunForeground() {
        return runForeground;
    }

    public final void setPage(String page) {
        this.page = page;
    }

    public final void setPageStack(List<String> pageStack) {
        this.pageStack = pageStack;
    }

    public final void setRunForeground(Boolean runForeground) {
        this.runForeground = runForeground;
    }
}
