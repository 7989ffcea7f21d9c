/*
 * Setter-only contract for filling a deposit record's times, failure count, info, save format,
 * state and type codes, and uid.
 */
package com.prinevo.datareport.bean;

public interface IDepositRecordInit {
    void setCreateTime(long time);

    void setFailCount(int count);

    void setFailTime(long time);

    void setInfo(String info);

    void setSaveFormat(int saveFormat);

    void setState(int state);

    void setSubState(int substate);

    void setType(int type);

    void setSubType(int subType);

    void setUid(String uid);
}
