package com.prinevo.apm.model.info;

import com.prinevo.apm.model.info.sub.ActivityLifecycleInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Is in charge of : Activities lifecycle info
 * 功能:存储Activity的生命周期改变记录
 */
public class ActivitiesStatusInfo implements Serializable {
    /**
     * One ActivityLifecycleInfo per recorded lifecycle change; null until assigned.
     */
    public List<ActivityLifecycleInfo> lifecycleTraceList;
}
