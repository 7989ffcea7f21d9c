package com.prinevo.apm.model;

import java.io.Serializable;

/**
 * 将GSON序列化后 Upload 的 {DESC} 预留父类
 */
public class AbstractApmInfo implements Serializable {
}
