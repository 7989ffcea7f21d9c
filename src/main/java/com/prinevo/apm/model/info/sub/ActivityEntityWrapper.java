/*
 * Holds an ActivityEntity together with the live Activity it describes; both start null.
 */
package com.prinevo.apm.model.info.sub;

import android.app.Activity;

public class ActivityEntityWrapper {
    public ActivityEntity activityEntity = null;
    public Activity activity = null;
}
