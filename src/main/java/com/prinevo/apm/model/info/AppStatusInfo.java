package com.prinevo.apm.model.info;

import java.io.Serializable;

/**
 * Is in charge of : 收集App运行状态信息记录器
 * 功能: 记录app进程处于前台还是后台，以及运行时长信息
 */
public class AppStatusInfo implements Serializable {

    /**
     * Boxed Boolean, so it can be set to null, but it starts as false.
     */
    public Boolean runOnResume = false; //app是在前台还是后台
    public long runningTimeLength; //app运行总时长

}
