/*
 * Mutable record of one page: its name, its init and active times, and its Activity held through a
 * WeakReference.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class PageWhiteCheckInfo {
    /**
     * Weak, so this record does not keep the Activity alive; get() returns null once it has been
     * collected, so callers must check.
     */
    private WeakReference<Activity> activityWr;
    private long pageActive;
    private long pageInit;
    private String pageName;

    public final WeakReference<Activity> getActivityWr() {
        return this.activityWr;
    }

    public final long getPageActive() {
        return this.pageActive;
    }

    public final long getPageInit() {
        return this.pageInit;
    }

    public final String getPageName() {
        return this.pageName;
    }

    public final void setActivityWr(WeakReference<Activity> weakReference) {
        this.activityWr = weakReference;
    }

    public final void setPageActive(long pageActive) {
        this.pageActive = pageActive;
    }

    public final void setPageInit(long pageInit) {
        this.pageInit = pageInit;
    }

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
