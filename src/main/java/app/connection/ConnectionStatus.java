/*
 * Enumerates the lifecycle states of a persistent connection, each carrying a numeric code and a
 * label that status logging prints.
 */
package app.connection;

/**
 * 连接状态枚举类
 */
public enum ConnectionStatus {
    READY(0, "初始"),

    CONNECTING(10, "连接中"),

    CONNECTED(20, "连接成功"),

    FAIL(30, "连接失败"),

    @Deprecated
    RE_CONNECTING(40, "正在重新连接"),

    CLOSING(50, "关闭中"),

    CLOSED(60, "已经关闭"),

    SHUT_DOWN(70, "终止");

    private int code;

    private String label;

    ConnectionStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
