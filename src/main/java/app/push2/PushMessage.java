/*
 * Mutable push message record that Gson fills from JSON, with twelve string fields named by their
 * serialized keys and plain getters and setters. It is Serializable, so an instance can also pass
 * through Java serialization.
 */
package app.push2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PushMessage implements Serializable {
    /**
     * Gson reads and writes these fields directly by reflection, not through the setters, so
     * changing a setter does not affect parsing.
     */
    @SerializedName("action")
    private String action;
    /**
     * The JSON key is snake_case "biz_msg_id", unlike the field name; renaming the field is
     * harmless, but changing the annotation breaks parsing.
     */
    @SerializedName("biz_msg_id")
    private String bizMsgId;
    @SerializedName("content")
    private String content;
    @SerializedName("destination")
    private String destination;
    @SerializedName("id")
    private String id;
    /**
     * These keys stay camelCase ("linkId", "linkType", "taskId"), so the JSON keys mix two naming
     * styles.
     */
    @SerializedName("linkId")
    private String linkId;
    @SerializedName("linkType")
    private String linkType;
    @SerializedName("param")
    private String param;
    /**
     * Mapped from "pass_through" and kept as a String like every other field.
     */
    @SerializedName("pass_through")
    private String passThrough;
    @SerializedName("style")
    private String style;
    @SerializedName("taskId")
    private String taskId;
    @SerializedName("title")
    private String title;

    /**
     * Every getter may return null when its key was absent from the parsed JSON.
     */
    public final String getAction() {
        return this.action;
    }

    public final String getBizMsgId() {
        return this.bizMsgId;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLinkId() {
        return this.linkId;
    }

    public final String getLinkType() {
        return this.linkType;
    }

    public final String getParam() {
        return this.param;
    }

    public final String getPassThrough() {
        return this.passThrough;
    }

    public final String getStyle() {
        return this.style;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setBizMsgId(String bizMsgId) {
        this.bizMsgId = bizMsgId;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public final void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public final void setParam(String param) {
        this.param = param;
    }

    public final void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    public final void setStyle(String style) {
        this.style = style;
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Lists all twelve fields in an order that differs from their declaration, so keep it in step
     * when adding a field.
     */
    @Override
    public String toString() {
        return "PushMessage(action=" + this.action + ", id=" + this.id + ", param=" + this.param + ", taskId=" + this.taskId + ", bizMsgId=" + this.bizMsgId + ", linkId=" + this.linkId + ", linkType=" + this.linkType + ", destination=" + this.destination + ", style=" + this.style + ", title=" + this.title + ", content=" + this.content + ", passThrough=" + this.passThrough + ")";
    }
}
