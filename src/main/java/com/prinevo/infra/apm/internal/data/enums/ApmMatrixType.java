/*
 * Lists three matrix types, stuck, power and oom, each carrying the lowercase string returned by
 * getValue.
 */
package com.prinevo.infra.apm.internal.data.enums;

/**
 * matrix 类型
 */
public enum ApmMatrixType {


    STUCK("stuck"),

    POWER("power"),

    OOM("oom");

    private final String value;

    ApmMatrixType(String keyFrom) {
        this.value = keyFrom;
    }

    public String getValue() {
        return value;
    }
}
