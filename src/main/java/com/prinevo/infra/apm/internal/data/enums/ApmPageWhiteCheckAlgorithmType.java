/*
 * Names two page white-check algorithms, gray and histogram, each exposing its lowercase string
 * through getValue.
 */
package com.prinevo.infra.apm.internal.data.enums;

public enum ApmPageWhiteCheckAlgorithmType {
    GRAY("gray"),
    HISTOGRAM("histogram");

    private final String value;

    ApmPageWhiteCheckAlgorithmType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
