/*
 * Links a live Activity to its recorded entity; fields start null.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub;

import android.app.Activity;

public final class ActivityEntityWrapper {
    public Activity activity;
    public ActivityEntity activityEntity;
}
