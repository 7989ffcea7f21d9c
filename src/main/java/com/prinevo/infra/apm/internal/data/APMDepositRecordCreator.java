/*
 * Builds a DepositRecord from any object: the record is initialised with the configured user id
 * and the given priority, the object is serialized to JSON as its content, and its format is
 * marked as JSON.
 */
package com.prinevo.infra.apm.internal.data;

import app.apm.record.DepositRecord;

import app.apm.record.RecordFormat;

import com.prinevo.infra.apm.apis.config.APMInfoConfig;
import com.prinevo.infra.apm.debug.APMDebugController;
import com.prinevo.infra.apm.internal.APMConfigInternal;
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil;
import com.prinevo.infra.apm.internal.utils.JsonUtil;

import app.util.RecordInitializer;

public final class APMDepositRecordCreator {
    public static final APMDepositRecordCreator INSTANCE = new APMDepositRecordCreator();

    private APMDepositRecordCreator() {
        super();
    }

    public static DepositRecord createDepositRecord(Object depositObject, int priority) {
        DepositRecord depositRecord = new DepositRecord();
        RecordInitializer.initRecord(depositRecord, APMInfoConfig.INSTANCE.getUserId(), priority);
        String json = JsonUtil.toJson(depositObject);
        depositRecord.setContent(json);
        depositRecord.setFormat(RecordFormat.JSON.getValue());
        // When the debug controller enables it, the exact JSON stored in the record is logged
        // behind the RECEIVER_V2 sub-tag prefix.
        if (APMDebugController.INSTANCE.isLogReceiveJson()) {
            ApmInternalUtil.INSTANCE.log(APMConfigInternal.LogSubTag.RECEIVER_V2 + json);
        }

        return depositRecord;
    }
}
