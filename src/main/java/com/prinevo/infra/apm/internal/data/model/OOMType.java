/*
 * Lists the OOM kinds, each carrying a camelCase string that getValue returns in place of the
 * constant name.
 */
package com.prinevo.infra.apm.internal.data.model;

public enum OOMType {
    UNKNOWN("unknown"),
    CONTENT_BE_CUT_OFF("contentBeCutOff");

    private final String value;

    OOMType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
