/*
 * Gson maps a reply's errcode and errmsg JSON keys onto these public fields.
 */
package com.prinevo.apm.core.send.bean;

import com.google.gson.annotations.SerializedName;

public class SendResponse {

    @SerializedName("errcode")
    public int errcode;

    @SerializedName("errmsg")
    public String errmsg;
}
