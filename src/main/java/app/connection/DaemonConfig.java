/*
 * Holds mutable static timing and threshold settings for the connection. The connect, read and
 * write timeouts feed the HTTP client built on each open, and getMaxIdleTimeout doubles the idle
 * timeout, so the default 45000 ms yields 90000 ms.
 */
package app.connection;

public class DaemonConfig {
    /**
     * 连接超时时间，单位：毫秒
     */
    public static int connectTimeoutMs = 5000;

    /**
     * 读取报文超时时间，单位：毫秒
     */
    public static int readTimeoutMs = 5000;

    /**
     * 发送报文超时时间，单位：毫秒
     */
    public static int writeTimeoutMs = 5000;

    /**
     * 允许客户端最多N毫秒没有任何报文交易
     */
    public static int idleTimeoutMs = 45000;

    /**
     * 心跳超时时间，单位：毫秒
     */
    public static int pingTimeoutMs = 10000;

    /**
     * 触发报警的阀值
     */
    public static int maxErrorCount = 20;

    /**
     * 关闭连接时使用的状态码
     * 1000 意味着正常的关闭
     */
    public static int normalCloseCode = 1000;

    /**
     * 最大容忍空闲时间
     */
    public static int getMaxIdleTimeout() {
        return idleTimeoutMs * 2;
    }
}
