package com.prinevo.infra.apm.internal.catcher.block;

/**
 * 是否关注该线程
 *
 */
public interface SamplerFilter {

    /**
     * 是否关注该线程
     * @param threadName 线程名称
     * @return true表示关注,false表示不关注
     */
    boolean concern(String threadName);

}
