/*
 * Resets a ReportRecord to a fresh READY state stamped with the current time, with subtype,
 * substate and failure fields zeroed.
 */
package app.util;

import android.text.TextUtils;

import app.record.ReportRecord;

import app.record.state.RecordState;

public class RecordInitializer {
    public static void initRecord(ReportRecord rr, String uid, int type) {
        rr.setCreateTime(System.currentTimeMillis());
        // A null or empty uid is stored as an empty string.
        rr.setUid(TextUtils.isEmpty(uid) ? "" : uid);
        rr.setType(type);
        rr.setSubType(0);
        rr.setState(RecordState.READY.getValue());
        rr.setSubState(0);
        rr.setFailTime(0L);
        rr.setFailCount(0);
    }
}
