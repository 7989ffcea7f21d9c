package app.record;

/**
 * A report record waiting to be sent: the fields RecordInitializer resets. The APM's deposit
 * record is one.
 */
public interface ReportRecord {
    void setCreateTime(long createTime);

    void setUid(String uid);

    void setType(int type);

    void setSubType(int subType);

    void setState(int state);

    void setSubState(int subState);

    void setFailTime(long failTime);

    void setFailCount(int failCount);
}
