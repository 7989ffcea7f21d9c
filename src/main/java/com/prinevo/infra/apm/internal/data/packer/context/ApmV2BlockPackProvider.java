/*
 * Packages one block record for reporting. The constructor stores the record, and each packContext
 * call wraps it in a new matrix tagged with the STUCK type value. needPackUIInfo always returns
 * true, which asks for UI info to be packed along with this context.
 */
package com.prinevo.infra.apm.internal.data.packer.context;

import android.annotation.SuppressLint;

import com.prinevo.infra.apm.internal.data.enums.ApmMatrixType;
import com.prinevo.infra.apm.internal.data.model.ApmV2BlockInfo;
import com.prinevo.infra.apm.internal.data.model.context.ApmV2Matrix;
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider;

@SuppressLint("PuPuNaming")
public final class ApmV2BlockPackProvider extends ApmV2BasePackProvider<ApmV2Matrix<ApmV2BlockInfo>> {

    private final ApmV2BlockInfo blockInfo;

    public ApmV2BlockPackProvider(ApmV2BlockInfo info) {
        this.blockInfo = info;
    }

    @Override
    public boolean needPackUIInfo() {
        return true;
    }

    @Override
    public ApmV2Matrix<ApmV2BlockInfo> packContext() {
        try {
            ApmV2Matrix<ApmV2BlockInfo> matrix = new ApmV2Matrix<ApmV2BlockInfo>();
            matrix.setMatrixType(ApmMatrixType.STUCK.getValue());
            matrix.setReport(this.blockInfo);
            return matrix;
        } catch (Exception e) {
            // Any exception while building the matrix gives null instead of a partial matrix, so
            // callers of packContext must handle a null result.
            return null;
        }
    }

}
