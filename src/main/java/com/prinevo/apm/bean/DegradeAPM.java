/*
 * Configuration model whose two fields Gson fills from the JSON keys named in @SerializedName: a
 * block collection threshold and an error/exception degrade flag.
 */
package com.prinevo.apm.bean;

import com.google.gson.annotations.SerializedName;
import com.prinevo.configcenter.model.BaseConfig;

/**
 * 提供影响APM的配置
 */
public final class DegradeAPM extends BaseConfig {
    /**
     * When the key is absent from the JSON, the field keeps its Java default of 0, and the flag
     * below stays false.
     */
    @SerializedName("block_collection_threshold")
    private int blockCollectionThreshold;
    @SerializedName("is_err_exception_degrade")
    private boolean isErrExceptionDegrade;

    public DegradeAPM() {
    }

    public final int getBlockCollectionThreshold() {
        return this.blockCollectionThreshold;
    }

    public final boolean isErrExceptionDegrade() {
        return this.isErrExceptionDegrade;
    }

    public final void setBlockCollectionThreshold(int blockCollectionThreshold) {
        this.blockCollectionThreshold = blockCollectionThreshold;
    }

    public final void setErrExceptionDegrade(boolean isErrExceptionDegrade) {
        this.isErrExceptionDegrade = isErrExceptionDegrade;
    }
}
