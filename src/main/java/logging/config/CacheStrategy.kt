/*
 * Models three disk-cache cleanup policies as subclasses that carry only the limits each one uses,
 * built from a DiskCacheStrategy by create.
 */
package logging.config

import com.prinevo.logging.common.enums.DiskCacheStrategy

/**
 * 缓存策略密封类，用于描述不同的缓存清理策略
 */
sealed class CacheStrategy {
    /** 自动策略：同时考虑时间和空间限制 */
    class AutomaticStrategy(val timeDuration: Long?, val spaceSize: Long?) : CacheStrategy()

    /** 按时间清理策略：仅考虑缓存时间限制 */
    class TimeLimitStrategy(val timeDuration: Long?) : CacheStrategy()

    /** 按空间清理策略：仅考虑缓存空间大小限制 */
    class SpaceLimitStrategy(val spaceSize: Long?) : CacheStrategy()

    /**
     * 伴生对象，提供创建 [CacheStrategy] 的工厂方法
     */
    companion object {
        /**
         * The when is exhaustive: for LIMIT_BY_CACHE_SPACE_SIZE with timeDuration 7 and spaceSize
         * 100, it returns SpaceLimitStrategy(100) and drops the 7, and a new enum constant fails
         * compilation until it is mapped here.
         */
        fun create(strategy: DiskCacheStrategy, timeDuration: Long?, spaceSize: Long?): CacheStrategy =
            when (strategy) {
                DiskCacheStrategy.AUTOMATIC -> AutomaticStrategy(timeDuration, spaceSize)
                DiskCacheStrategy.LIMIT_BY_CACHE_TIME_DURATION -> TimeLimitStrategy(timeDuration)
                DiskCacheStrategy.LIMIT_BY_CACHE_SPACE_SIZE -> SpaceLimitStrategy(spaceSize)
            }
    }
}
