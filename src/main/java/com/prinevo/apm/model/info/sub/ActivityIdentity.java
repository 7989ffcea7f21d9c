/*
 * Identifies one activity instance: id is the activity's toString value and codeFile is its class
 * name. The protected constructor steers callers to createInstance, which needs a non-null
 * activity.
 */
package com.prinevo.apm.model.info.sub;

import android.app.Activity;

import java.io.Serializable;

public class ActivityIdentity implements Serializable {

    public String id;
    public String codeFile = "";

    protected ActivityIdentity(){

    }

    public static ActivityIdentity createInstance(Activity activity){
        ActivityIdentity activityIdentity = new ActivityIdentity();
        activityIdentity.id = activity.toString();
        activityIdentity.codeFile = activity.getClass().getName();
        return activityIdentity;
    }

}
