/*
 * Starts and stops main-thread stall detection by installing a MonitorCore as the main Looper's
 * message logger, and forwards reported stalls to one registered OnBlockCallback. Its state lives
 * in static fields, so the INSTANCE singleton and every caller share one monitor, one callback and
 * one running flag.
 */
package com.prinevo.infra.apm.internal.catcher.block;

import android.content.Context;
import android.os.Looper;

import com.prinevo.infra.apm.internal.data.model.ApmV2BlockInfo;

public final class BlockMonitorManager {
    private final static String TAG = "BlockMonitorManager";
    public static final BlockMonitorManager INSTANCE = new BlockMonitorManager();

    private BlockMonitorManager() {
        super();
    }


    private static MonitorCore mMonitorCore = null;
    private static OnBlockCallback mOnBlockCallback = null;
    private volatile static boolean isRunning = false;


    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Does nothing while no callback is set; calling setOnBlockCallback again replaces the
     * previous callback.
     */
    public void notifyBlockEvent(ApmV2BlockInfo apmV2BlockInfo) {
        if (mOnBlockCallback != null) {
            mOnBlockCallback.onBlock(apmV2BlockInfo);
        }
    }

    public void setOnBlockCallback(OnBlockCallback datasource) {
        mOnBlockCallback = datasource;
    }

    public void start(Context context) {
        if (isRunning) {
            return;
        }
        if (context == null) {
            return;
        }
        // The core is built once, using BlockCatcher's collect threshold as read at that moment;
        // stop discards it, so a later start creates a fresh core with the current threshold.
        if (mMonitorCore == null) {
            mMonitorCore = new MonitorCore(BlockCatcher.INSTANCE.getConfig().getBlockCollectThreshold());
            mMonitorCore.start();
        }
        isRunning = true;

        Looper.getMainLooper().setMessageLogging(mMonitorCore);
    }

    public void stop() {
        if (!isRunning) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(null);
        if (mMonitorCore != null) {
            mMonitorCore.shutDown();
            mMonitorCore = null;
        }
        isRunning = false;
    }


}
