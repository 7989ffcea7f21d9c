/*
 * Holds one row of the APMV2DepositRecord table as DepositRecordStore writes and reads it. Each
 * field is kept in the column of the same name, except content, which is kept in info, and format,
 * which is kept in saveFormat. The store sets id from the row id its insert returns. When a send
 * fails, the store raises failCount and sets failTime in the table only, so this object keeps its
 * old values.
 */
package app.apm.record;

import app.record.ReportRecord;

/**
 * One stored APM event waiting to be reported: its type, the packed content and its format, with
 * the send bookkeeping of a report record.
 */
public class DepositRecord implements ReportRecord {
    /**
     * Set by DepositRecordStore.save from SQLiteDatabase.insert, which gives -1 when the insert
     * fails. The store deletes and updates rows by this id.
     */
    private long id;
    private String uid;
    /**
     * Saved as given. The store's batching reads every row in id order, whatever its type or
     * state.
     */
    private int type;
    private int subType;
    private int state;
    private int subState;
    private long createTime;
    private long failTime;
    /**
     * Read back from the table. A failed send stores this count plus one, so a record loaded after
     * two failures carries 2.
     */
    private int failCount;
    private String content;
    /**
     * Stored in the saveFormat column. RecordFormat.JSON gives 1.
     */
    private int format;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUid() { return uid; }

    @Override
    public void setUid(String uid) { this.uid = uid; }

    public int getType() { return type; }

    @Override
    public void setType(int type) { this.type = type; }

    public int getSubType() { return subType; }

    @Override
    public void setSubType(int subType) { this.subType = subType; }

    public int getState() { return state; }

    @Override
    public void setState(int state) { this.state = state; }

    public int getSubState() { return subState; }

    @Override
    public void setSubState(int subState) { this.subState = subState; }

    public long getCreateTime() { return createTime; }

    @Override
    public void setCreateTime(long createTime) { this.createTime = createTime; }

    /** The time the record was made. */
    public long getTime() { return createTime; }

    public long getFailTime() { return failTime; }

    @Override
    public void setFailTime(long failTime) { this.failTime = failTime; }

    public int getFailCount() { return failCount; }

    @Override
    public void setFailCount(int failCount) { this.failCount = failCount; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public int getFormat() { return format; }

    public void setFormat(int format) { this.format = format; }
}
