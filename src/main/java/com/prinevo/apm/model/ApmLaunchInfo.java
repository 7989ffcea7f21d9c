package com.prinevo.apm.model;

/**
 * 将GSON序列化后 Upload 的 {LAUNCH} 数据模型
 * 序列化key中间用_分隔
 */
public class ApmLaunchInfo extends BaseApmInfo {
}
