package com.prinevo.websocket.api.pkg.basic;

import com.google.gson.annotations.SerializedName;

/**
 * A data package pushed to a topic; its data names the event and carries the parameters.
 */
public class AbstractPuPuDataPackage extends PuPuWebSocketPackage {
    public String topic;

    @SerializedName("need_ack")
    public boolean needAck;

    public Data data;

    public static class Data {
        public String event;

        @SerializedName("param_obj")
        public Object paramObj;
    }
}
