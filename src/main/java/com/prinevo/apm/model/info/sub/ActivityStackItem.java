/*
 * Gson-mapped entry of an activity stack: its name, whether it is resumed, and its create time,
 * under snake_case JSON keys.
 */
package com.prinevo.apm.model.info.sub;

import com.google.gson.annotations.SerializedName;

public class ActivityStackItem {

    @SerializedName("name")
    public String name;
    @SerializedName("resume")
    public boolean resume;
    @SerializedName("create_time")
    public long createTime;

}
