/*
 * Configuration model with one flag, read by Gson from the JSON key is_anr_degrade; it stays false
 * when that key is missing.
 */
package com.prinevo.apm.bean;

import com.google.gson.annotations.SerializedName;
import com.prinevo.configcenter.model.BaseConfig;

public final class DegradeCatchAnr extends BaseConfig {
    @SerializedName("is_anr_degrade")
    private boolean isAnrDegrade;

    public DegradeCatchAnr() {
    }

    public final boolean isAnrDegrade() {
        return this.isAnrDegrade;
    }

    public final void setAnrDegrade(boolean isAnrDegrade) {
        this.isAnrDegrade = isAnrDegrade;
    }
}
