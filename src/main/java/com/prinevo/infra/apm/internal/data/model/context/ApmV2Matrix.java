/*
 * Wraps a report of any type T together with a matrix type string and the inherited timestamp.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;

/**
 * When writing, Gson works out T from the report's runtime class. When reading, it needs a
 * TypeToken that names T; without one, report comes back as a generic map-like tree.
 */
public final class ApmV2Matrix<T> extends ApmV2BaseContext {

    @SerializedName("matrix_type")
    private String matrixType;
    @SerializedName("report")
    private T report;

    public ApmV2Matrix() {
    }

    public final String getMatrixType() {
        return matrixType;
    }

    public final T getReport() {
        return report;
    }

    public final void setMatrixType(String matrixType) {
        this.matrixType = matrixType;
    }

    public final void setReport(T report) {
        this.report = report;
    }
}
