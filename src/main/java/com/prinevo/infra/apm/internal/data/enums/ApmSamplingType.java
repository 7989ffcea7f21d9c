/*
 * Lists two sampling types, process active time and foreground active time, each exposing a
 * snake_case string through getValue.
 */
package com.prinevo.infra.apm.internal.data.enums;

public enum ApmSamplingType {


    /**
     * 进程活跃时间
     */
    PROCESS_ACTIVE_TIME("process_active_time"),

    /**
     * 前台活跃时间
     */

    FOREGROUND_ACTIVE_TIME("foreground_active_time");

    private final String value;

    ApmSamplingType(String keyFrom) {
        this.value = keyFrom;
    }

    public String getValue() {
        return value;
    }
}
