/*
 * Generic wrapper pairing a type label with a report of any type T. T is erased at runtime, so
 * Gson needs a TypeToken of the full parameterized type to rebuild report as T.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

public final class ApmV2Matrix<T> extends ApmV2BaseContext {
    public final String getMatrixType() {
        return this.matrixType;
    }

    public final T getReport() {
        return  report;
    }

    public final void setMatrixType(String matrixType) {
        this.matrixType = matrixType;
    }

    public final void setReport(T report) {
        this.report = report;
    }

    @SerializedName("matrix_type")
    private String matrixType;

    @SerializedName("report")
    private T report;
}
