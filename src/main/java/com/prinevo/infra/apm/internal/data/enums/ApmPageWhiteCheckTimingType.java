/*
 * Names three timings for the page white check, each mapped to a snake_case string, such as
 * leave_page, that getValue returns.
 */
package com.prinevo.infra.apm.internal.data.enums;

public enum ApmPageWhiteCheckTimingType {
    /**
     * 页面之间的回调
     */
    INTER_PAGE("inter_page"),
    /**
     * 稍后再检测
     */
    RECHECK("recheck"),
    LEAVE_PAGE("leave_page");

    private final String value;

    ApmPageWhiteCheckTimingType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
