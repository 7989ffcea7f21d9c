package com.prinevo.apm.model.info;

import java.io.Serializable;

/**
 * Is in charge of : 存储app用户id信息
 */
public class UserStatusInfo implements Serializable {
    /**
     * Starts as an empty string rather than null.
     */
    public String userId = ""; //用户id
}
