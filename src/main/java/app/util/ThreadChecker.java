/*
 * Compares the current thread with the expected one and only logs an error through ApmInternalUtil
 * on a mismatch; it never throws.
 */
package app.util;

import com.prinevo.infra.apm.internal.utils.ApmInternalUtil;

/**
 * 用于检测代码是否发生在期望的线程
 */
public class ThreadChecker {
    /**
     * 检测代码是否发生在期望的线程
     *
     * @param isMainThread true - 应运行于主线程；false - 应运行于子线程
     */
    public static void checkThread(boolean isMainThread) {
        boolean isInMainThread = ThreadUtil.isMainThread();

        if (isInMainThread != isMainThread) {
            ApmInternalUtil.INSTANCE.logE(isInMainThread ? "[必看]代码，被发现 没有在主线程 执行" : "[必看]代码，被发现 没有在子线程 执行");
        }
    }
}
