package app.apm.record;

import android.util.Log;

import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.apis.config.APMInfoConfig;
import com.prinevo.infra.apm.debug.APMDebugController;
import com.prinevo.infra.apm.internal.data.packer.ApmV2SendPackHelper;
import com.prinevo.infra.apm.internal.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.apm.report.DataSource;
import app.apm.report.ReportBatch;
import app.apm.sender.ApmReportSender;
import app.device2.ModuleRegistry;
import app.net.RequestSigner;
import kotlin.Unit;
import request.ApmRequestPack;

/**
 * The APM records waiting to be reported (kept in memory, in the order they came), and the data
 * source of the report sender: a batch is packed into the report request with its signature
 * headers; a sent batch leaves the store, a failed one stays with its failure counted.
 */
public final class DepositRecordStore implements DataSource<DepositRecord> {
    private static final String TAG = "DepositRecordStore";
    /** How long a record that must leave at once (a crash) may wait for its send. */
    private static final long SEND_NOW_TIMEOUT_MILLIS = 3000;

    public static final DepositRecordStore INSTANCE = new DepositRecordStore();

    private final List<DepositRecord> records = new ArrayList<>();
    private final List<DepositRecord> inFlight = new ArrayList<>();
    private long nextId = 1;

    private DepositRecordStore() {
    }

    public static void save(DepositRecord record) {
        synchronized (INSTANCE) {
            record.setId(INSTANCE.nextId++);
            INSTANCE.records.add(record);
        }
    }

    /** Stores the record and sends what is stored now, waiting for the answer. */
    public static void send(DepositRecord record) {
        save(record);
        ApmReportSender.getInstance().sendAndWait(SEND_NOW_TIMEOUT_MILLIS);
    }

    @Override
    public synchronized ReportBatch<DepositRecord> nextBatch(int size) {
        while (true) {
            List<DepositRecord> batch = new ArrayList<>();
            for (DepositRecord record : records) {
                if (batch.size() >= size) break;
                if (!inFlight.contains(record)) batch.add(record);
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
                records.removeAll(batch);
                continue;
            }
            long now = ModuleRegistry.Companion.now();
            for (ApmRequestPack<?> pack : packs) {
                pack.withSendSetting(APM.mainConfig.getAppId(), APMInfoConfig.INSTANCE.getDeviceId(), now);
            }
            String body = JsonUtil.toJson(packs);
            Map<String, String> headers = RequestSigner.buildSignedHeaders(body, false);
            inFlight.addAll(batch);
            if (APMDebugController.INSTANCE.isPlainTextReport()) {
                return new PlainTextBatch(batch, body, headers, body);
            }
            return new ReportBatch<>(batch, body, headers);
        }
    }

    @Override
    public synchronized void onSuccess(ReportBatch<DepositRecord> batch) {
        records.removeAll(batch.records);
        inFlight.removeAll(batch.records);
    }

    @Override
    public synchronized void onFailure(ReportBatch<DepositRecord> batch) {
        long now = ModuleRegistry.Companion.now();
        for (DepositRecord record : batch.records) {
            record.setFailCount(record.getFailCount() + 1);
            record.setFailTime(now);
        }
        inFlight.removeAll(batch.records);
    }
}
