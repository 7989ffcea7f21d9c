package app.apm.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.apis.config.APMInfoConfig;
import com.prinevo.infra.apm.debug.APMDebugController;
import com.prinevo.infra.apm.internal.data.packer.ApmV2SendPackHelper;
import com.prinevo.infra.apm.internal.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.apm.report.DataSource;
import app.apm.report.ReportBatch;
import app.apm.sender.ApmReportSender;
import app.device2.ModuleRegistry;
import app.net.RequestSigner;
import kotlin.Unit;
import request.ApmRequestPack;

/**
 * The APM records waiting to be reported (kept in the table APMV2DepositRecord of the app's
 * database apm.db, so that what waits goes out in a later run), and the data source of the report
 * sender: a batch is packed into the report request with its signature headers; a sent batch
 * leaves the store, a failed one stays with its failure counted.
 */
public final class DepositRecordStore implements DataSource<DepositRecord> {
    private static final String TAG = "DepositRecordStore";
    /** How long a record that must leave at once (a crash) may wait for its send. */
    private static final long SEND_NOW_TIMEOUT_MILLIS = 3000;
    private static final String TABLE = "APMV2DepositRecord";

    public static final DepositRecordStore INSTANCE = new DepositRecordStore();

    /** The ids of the records whose send is under way. */
    private final Set<Long> inFlight = new HashSet<>();
    /** Records given to send: the next batch takes them before the oldest. */
    private final List<DepositRecord> sendNow = new ArrayList<>();
    private SQLiteOpenHelper helper;

    private DepositRecordStore() {
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(APM.getApplication(), "apm.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `APMV2DepositRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `type` INTEGER, `subType` INTEGER, `state` INTEGER, `subState` INTEGER, `createTime` INTEGER, `failTime` INTEGER, `failCount` INTEGER, `info` TEXT, `saveFormat` INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static void save(DepositRecord record) {
        ContentValues values = new ContentValues();
        values.put("uid", record.getUid());
        values.put("type", record.getType());
        values.put("subType", record.getSubType());
        values.put("state", record.getState());
        values.put("subState", record.getSubState());
        values.put("createTime", record.getCreateTime());
        values.put("failTime", record.getFailTime());
        values.put("failCount", record.getFailCount());
        values.put("info", record.getContent());
        values.put("saveFormat", record.getFormat());
        record.setId(INSTANCE.db().insert(TABLE, null, values));
    }

    /** Stores the record and sends it (in the next batch) now, waiting for the answer. */
    public static void send(DepositRecord record) {
        synchronized (INSTANCE) {
            save(record);
            INSTANCE.sendNow.add(record);
        }
        ApmReportSender.getInstance().sendAndWait(SEND_NOW_TIMEOUT_MILLIS);
    }

    /** The record of the cursor's row, its columns in the table's order. */
    private static DepositRecord read(Cursor cursor) {
        DepositRecord record = new DepositRecord();
        record.setId(cursor.getLong(0));
        record.setUid(cursor.getString(1));
        record.setType(cursor.getInt(2));
        record.setSubType(cursor.getInt(3));
        record.setState(cursor.getInt(4));
        record.setSubState(cursor.getInt(5));
        record.setCreateTime(cursor.getLong(6));
        record.setFailTime(cursor.getLong(7));
        record.setFailCount(cursor.getInt(8));
        record.setContent(cursor.getString(9));
        record.setFormat(cursor.getInt(10));
        return record;
    }

    private void delete(List<DepositRecord> batch) {
        for (DepositRecord record : batch) {
            db().delete(TABLE, "id = ?", new String[]{String.valueOf(record.getId())});
            inFlight.remove(record.getId());
        }
    }

    @Override
    public synchronized ReportBatch<DepositRecord> nextBatch(int size) {
        while (true) {
            List<DepositRecord> batch = new ArrayList<>();
            Set<Long> taken = new HashSet<>(inFlight);
            for (DepositRecord record : sendNow) {
                if (batch.size() < size && taken.add(record.getId())) batch.add(record);
            }
            sendNow.removeAll(batch);
            try (Cursor cursor = db().query(TABLE, null, null, null, null, null, "id")) {
                while (batch.size() < size && cursor.moveToNext()) {
                    if (taken.add(cursor.getLong(0))) batch.add(read(cursor));
                }
            }
            if (batch.isEmpty()) {
                return null;
            }
            List<ApmRequestPack<?>> packs = ApmV2SendPackHelper.packRecord2Vo(batch, msg -> {
                Log.d(TAG, msg);
                return Unit.INSTANCE;
            });
            if (packs.isEmpty()) {
                // Records that give no pack can never be sent.
                delete(batch);
                continue;
            }
            long now = ModuleRegistry.Companion.now();
            for (ApmRequestPack<?> pack : packs) {
                pack.withSendSetting(APM.mainConfig.getAppId(), APMInfoConfig.INSTANCE.getDeviceId(), now);
            }
            String body = JsonUtil.toJson(packs);
            Map<String, String> headers = RequestSigner.buildSignedHeaders(body, false);
            for (DepositRecord record : batch) {
                inFlight.add(record.getId());
            }
            if (APMDebugController.INSTANCE.isPlainTextReport()) {
                return new PlainTextBatch(batch, body, headers, body);
            }
            return new ReportBatch<>(batch, body, headers);
        }
    }

    @Override
    public synchronized void onSuccess(ReportBatch<DepositRecord> batch) {
        delete(batch.records);
    }

    @Override
    public synchronized void onFailure(ReportBatch<DepositRecord> batch) {
        long now = ModuleRegistry.Companion.now();
        for (DepositRecord record : batch.records) {
            ContentValues values = new ContentValues();
            values.put("failCount", record.getFailCount() + 1);
            values.put("failTime", now);
            db().update(TABLE, values, "id = ?", new String[]{String.valueOf(record.getId())});
            inFlight.remove(record.getId());
        }
    }
}
