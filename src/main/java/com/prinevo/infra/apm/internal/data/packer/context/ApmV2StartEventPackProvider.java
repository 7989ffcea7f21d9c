/*
 * Builds a start event that describes the current screen. ScreenUtils supplies the pixel size,
 * density and dpi, and the status bar height is read from the platform dimension resource. The
 * pixel values are then divided by the density to get the width and height in dp. Any failure is
 * swallowed, and the event is still returned.
 */
package com.prinevo.infra.apm.internal.data.packer.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.prinevo.infra.apm.internal.data.model.context.ApmV2Screen;
import com.prinevo.infra.apm.internal.data.model.context.ApmV2StartEvent;
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider;

import com.blankj.utilcode.util.ScreenUtils;

import app.device2.AppInitializer;

@SuppressLint("PuPuNaming")
public final class ApmV2StartEventPackProvider extends ApmV2BasePackProvider<ApmV2StartEvent> {

    @Override
    public ApmV2StartEvent packContext() {
        // Created outside the try so that a failure inside it can still return a non-null event.
        ApmV2StartEvent startEvent = new ApmV2StartEvent();
        try {
            ApmV2Screen screen = new ApmV2Screen();
            screen.setScreenWidth(ScreenUtils.getScreenWidth());
            screen.setScreenHeight(ScreenUtils.getScreenHeight());
            screen.setScreenDensity(ScreenUtils.getScreenDensity());
            screen.setScreenDensityDpi(ScreenUtils.getScreenDensityDpi());
            // Uses the app-wide context from AppInitializer, so that context must already be set
            // up when packContext runs.
            screen.setStatusBarHeight(getStatusBarHeight(AppInitializer.INSTANCE.getAppContext()));
            Number density = screen.getScreenDensity();
            if (density != null) {
                float d = density.floatValue();
                Number screenWidth = screen.getScreenWidth();
                if (screenWidth != null) {
                    // Pixels divided by density, truncated toward zero: for example, 1080 px at
                    // density 2.75 gives 392.7, stored as 392.
                    screen.setScreenWidthDp((int) (screenWidth.intValue() / d));
                }
                Number screenHeight = screen.getScreenHeight();
                if (screenHeight != null) {
                    screen.setScreenHeightDp((int) (screenHeight.intValue() / d));
                }
            }
            startEvent.setScreen(screen);
        } catch (Throwable e) {
        }
        // Also reached after any Throwable in the try; if the failure happens before setScreen,
        // the event carries no screen at all.
        return startEvent;
    }

    private int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

}
