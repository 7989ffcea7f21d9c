package com.prinevo.infra.apm.internal.catcher.page.sampling

import com.prinevo.infra.apm.APM

/**
 * Description: APM上报工具
 */
object APMWhiteScreenErrorApmUtil {
    /**
     * 一级 错误类型 APM：内部异常
     */
    private const val TYPE1 = "APM"

    /**
     * 二级 错误类型  白屏监控
     */
    private const val TYPE2 = "WhiteScreenCatcher"

    /**
     * 错误上报方法
     *
     * @param name   名称 也叫信息第一部分
     * @param detail 错误详情 也叫信息第二部分
     * @param extra  附加信息 也叫信息第三部分
     * @param e      以防错误信息为假栈错误排查 可以抛出错误对象
     */
    fun post(
        name: String?, detail: String? = null, extra: String? = null,
        e: Throwable? = null
    ) {
        // Every report goes under the fixed APM / WhiteScreenCatcher categories, so callers only
        // supply the message parts and an optional throwable.
        APM.postError(TYPE1, TYPE2, name, detail, extra, e)
    }
}
