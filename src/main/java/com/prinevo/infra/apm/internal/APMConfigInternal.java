/*
 * Holds process-wide APM settings as static members grouped into nested holder classes: a log tag
 * with sub-tag prefixes, mutable feature switches, and fixed local upload thresholds. Each holder
 * has a private constructor and a single INSTANCE, so callers can reach the values either
 * statically or through that instance. The Function switches and buffer size are plain mutable
 * statics that every reader in the process shares.
 */
package com.prinevo.infra.apm.internal;

/**
 * APM 配置信息
 *
 */
public final class APMConfigInternal {
    public static final APMConfigInternal INSTANCE = new APMConfigInternal();

    private APMConfigInternal() {
        super();
    }

    public final static String TAG_FOR_LOG = "APM";

    /**
     * 日志子标签
     */
    public final static class LogSubTag {
        public static final LogSubTag INSTANCE = new LogSubTag();

        private LogSubTag() {
            super();
        }

        /**
         * Each sub-tag ends in a space so it can be concatenated directly in front of a message,
         * as in RECEIVER_V2 followed by a JSON string.
         */
        public static final String SENDER = "SENDER ";
        public static final String SENDER_V2 = "SENDER_V2 ";
        public static final String DEPOSITORY = "DEPOSITORY ";
        public static final String DEPOSITORY_V2 = "DEPOSITORY_V2 ";
        public static final String RECEIVER_V2 = "RECEIVER_V2 ";
    }

    /**
     * 功能开关
     */
    public final static class Function {
        public static final Function INSTANCE = new Function();

        private Function() {
            super();
        }

        /**
         * 检测线程安全
         */
        public static boolean CHECK_THREAD_SAFE = false;

        /**
         * 是否输出落盘日志
         */
        public static boolean LOG_DEPOSITORY = false;

        /**
         * 是否输出发送进度日志
         */
        public static boolean LOG_SEND_PROGRESS = false;

        /**
         * 是否AES加密body
         */
        public static boolean AES_BODY = true;

        /**
         * AES加密前是否先gzip
         */
        public static boolean GZIP_BEFORE_AES = true;

        /**
         * 缓冲大小
         */
        public int getBUFFER_SIZE() {
            return BUFFER_SIZE;
        }

        /**
         * The instance setter writes the static field, so a change made through any Function
         * reference is seen by every later call to getBUFFER_SIZE.
         */
        public void setBUFFER_SIZE(int BUFFER_SIZE) {
            Function.BUFFER_SIZE = BUFFER_SIZE;
        }

        private static int BUFFER_SIZE = 10;

    }

    /**
     * 本地上传阈值
     */
    public final static class LocalThreshold {
        public static final LocalThreshold INSTANCE = new LocalThreshold();

        private LocalThreshold() {
            super();
        }


        /**
         * 每次批量发送的消息数量门槛
         */
        public static final int SEND_SIZE = 6;

        /**
         * 连续上传失败次数阈值
         */
        public static final int MAX_CONSECUTIVE_SEND_FAIL_TIME = 10;


        /**
         * 连续多次请求，限制频率
         */
        public static final long SEND_SUCCESS_INTERVAL = 100;

    }


}
