/*
 * Describes the device screen as a Gson-mapped record: density, density dpi, height and width in
 * both pixels and dp, and the status bar height. Every field is boxed, so unknown values stay null
 * rather than 0. It does not extend ApmV2BaseContext, so it carries no timestamp of its own;
 * ApmV2StartEvent embeds it.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;

public final class ApmV2Screen {
    /**
     * A Float because density is a scale factor, while every size and dpi value is a whole
     * Integer.
     */
    @SerializedName("scr_density")
    private Float screenDensity;
    @SerializedName("scr_density_dpi")
    private Integer screenDensityDpi;
    /**
     * screenHeight and screenWidth hold pixels (keys scr_h_px and scr_w_px), and the Dp fields
     * hold dp. On Android, pixels equal dp times density, so 2400 px at density 3.0 is 800 dp.
     */
    @SerializedName("scr_h_px")
    private Integer screenHeight;
    @SerializedName("scr_h_dp")
    private Integer screenHeightDp;
    @SerializedName("scr_w_px")
    private Integer screenWidth;
    @SerializedName("scr_w_dp")
    private Integer screenWidthDp;
    /**
     * The key status_bar_h has no unit suffix, unlike the screen size keys, so its unit is not
     * fixed by the key.
     */
    @SerializedName("status_bar_h")
    private Integer statusBarHeight;

    public ApmV2Screen() {
    }


    public final Float getScreenDensity() {
        return screenDensity;
    }

    public final Integer getScreenDensityDpi() {
        return screenDensityDpi;
    }

    public final Integer getScreenHeight() {
        return screenHeight;
    }

    public final Integer getScreenHeightDp() {
        return screenHeightDp;
    }

    public final Integer getScreenWidth() {
        return screenWidth;
    }

    public final Integer getScreenWidthDp() {
        return screenWidthDp;
    }

    public final Integer getStatusBarHeight() {
        return statusBarHeight;
    }

    public final void setScreenDensity(Float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public final void setScreenDensityDpi(Integer screenDensityDpi) {
        this.screenDensityDpi = screenDensityDpi;
    }

    public final void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public final void setScreenHeightDp(Integer screenHeightDp) {
        this.screenHeightDp = screenHeightDp;
    }

    public final void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public final void setScreenWidthDp(Integer screenWidthDp) {
        this.screenWidthDp = screenWidthDp;
    }

    public final void setStatusBarHeight(Integer statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

}
