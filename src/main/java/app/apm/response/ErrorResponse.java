package app.apm.response;

import com.google.gson.annotations.SerializedName;

/**
 * The report server's answer: errcode 0 is success.
 */
public class ErrorResponse {
    @SerializedName("errcode")
    public int code;

    @SerializedName("errmsg")
    public String message;
}
