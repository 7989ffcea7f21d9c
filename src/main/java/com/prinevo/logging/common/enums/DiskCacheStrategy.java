/*
 * Ways of bounding cached log files, each with an integer code (0, 10, 20) and a description. One
 * limits by cache duration and one by total space. AUTOMATIC limits by duration only once the
 * total size exceeds its limit.
 */
package com.prinevo.logging.common.enums;

public enum DiskCacheStrategy {
    AUTOMATIC(0, "当日志文件的缓存总大小超出大小限制后会根据所设置的缓存时长去限制日志文件的数量，否则不限制"),
    LIMIT_BY_CACHE_TIME_DURATION(10, "根据所设置的缓存时长去限制日志文件的数量"),
    LIMIT_BY_CACHE_SPACE_SIZE(20, "根据所设置的缓存空间总大小去限制日志文件的数量");


    private final int code;
    private final String desc;

    private DiskCacheStrategy(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getDesc() {
        return this.desc;
    }
}
