/*
 * Base for an APM feature whose enable flag the constructor fixes to true; subclasses set the
 * feature up in config(Application).
 */
package com.prinevo.infra.apm.apis.config;

import android.app.Application;

public abstract class APMFeatureConfig {

    public final boolean getEnable() {
        return enable;
    }

    /**
     * 是否启用
     */
    private final boolean enable;

    public APMFeatureConfig() {
        this.enable = true;
    }

    /**
     * 初始化该功能
     */
    public abstract void config(Application app) throws IllegalAccessException, InstantiationException;
}
