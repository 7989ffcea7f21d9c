/*
 * On creation, this Application base stores itself in a static field, starts NetworkStatusMonitor
 * and registers a DebugSwitch with StateBridge whose save and restore calls go to StateSaver.
 * Subclasses supply getBuglyAppId, which onCreate passes into baseInit.
 */
package com.prinevo.adk;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.evernote.android.state.StateSaver;
import com.prinevo.adk.util.NetworkStatusMonitor;

import h2.DebugSwitch;
import h2.StateBridge;

public abstract class PuPuBaseApplication extends MultiDexApplication {
    /**
     * Assigned only in baseInit, so getApplication returns null until onCreate or an explicit
     * baseInit call has run.
     */
    protected static Application sApplication;

    public static void baseInit(Application application, String buglyId) {
        sApplication = application;
        NetworkStatusMonitor.init(application);
        initBridge(application);
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void initBridge(Application application) {
        // Both directions go to StateSaver, so what restoreInstanceState gets back for a target
        // depends on what saveInstanceState wrote for that target.
        StateBridge.setInstanceStateHandler(application, new DebugSwitch() {
            @Override
            public void saveInstanceState(@NonNull Object target, @NonNull Bundle outState) {
                StateSaver.saveInstanceState(target, outState);
            }

            @Override
            public void restoreInstanceState(@NonNull Object target, @Nullable Bundle savedState) {
                StateSaver.restoreInstanceState(target, savedState);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the static field and monitor are set once the framework's
        // own setup is done.
        baseInit(this, getBuglyAppId());
    }

    public abstract String getBuglyAppId();
}
