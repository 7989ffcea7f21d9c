/*
 * Sends batches of deposit records from a data source to a report endpoint as JSON over OkHttp, as
 * a singleton subclass of ReportSender. send takes a batch and may post a plain-text debug copy.
 * It then builds the main POST from the batch body and headers, enqueues it, and accepts the reply
 * only if it decodes to an ErrorResponse with code 0. Success and failure both run under lockKey
 * through LockRunner, reset or raise mSendFailCount, tell dataSource, and clear the inherited
 * sending flag. After a success, a retry is posted 100 ms later with the time of the batch's last
 * record.
 */
package app.apm.sender;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.apm.record.DepositRecord;
import app.apm.record.PlainTextBatch;
import app.apm.report.DataSource;
import app.apm.report.ReportBatch;
import app.apm.report.ReportSender;
import app.apm.response.ErrorResponse;
import app.apm.retry.RetryPolicy;
import app.lock.LockKey;
import app.lock.LockRunner;
import app.net.HttpClientProvider;
import app.util.ResponseCallback2;
import app.util.ThreadUtil;

import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.debug.APMDebugController;
import com.prinevo.infra.apm.internal.APMConfigInternal;
import com.prinevo.infra.apm.internal.utils.JsonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApmReportSender extends ReportSender<DepositRecord> {

    /**
     * Shared content type for both the debug copy and the main batch body.
     */
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    public static String getReportUrl() {
        return "http://report-server.example/owl-client-receiver/receiver/report";
    }

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance call, so
     * INSTANCE is created lazily and only once.
     */
    private static class InstanceHolder {
        public static final ApmReportSender INSTANCE = new ApmReportSender();
    }

    public static ApmReportSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Fills the inherited fields: the lock key that LockRunner serializes on, the log prefix, and
     * a failure limit of 10.
     */
    private ApmReportSender() {
        lockKey = new LockKey("EXCEPTION_SENDER", 3);
        TAG = "APM SENDER_V2 ";
        MAX_FAIL_COUNT = 10;
    }

    /**
     * Counts consecutive failures, since onSendSucceeded resets the count to zero. An exception
     * from dataSource.onFailure is printed and swallowed, so sending is still cleared.
     */
    private void onSendFailed(String url, Exception exception, ReportBatch<DepositRecord> reportBatch) {
        mSendFailCount++;
        log(" mSendFailCount++:" + mSendFailCount);
        log(url + " 发送失败 "
                + " failCount:" + mSendFailCount
                + " 准备通知数据源，原因：" + (exception != null ? exception.getLocalizedMessage() : "")
        );
        try {
            dataSource.onFailure(reportBatch);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sending = false;
    }

    /**
     * Also reached from the debug switch that skips the network call, so dataSource then sees the
     * batch as delivered.
     */
    private void onSendSucceeded(ReportBatch<DepositRecord> reportBatch) {
        mSendFailCount = 0;
        log("确认发送成功 准备通知数据源 failCount:" + mSendFailCount);

        try {
            dataSource.onSuccess(reportBatch);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sending = false;
    }

    private void retrySend(RetryPolicy retryPolicy, long time) {
        scheduleRetry(retryPolicy, time);
    }

    /**
     * Clears the inherited lock flag (only when thread checks are on, see setLocked) before the
     * failure handling runs under lockKey.
     */
    private void onSendError(ReportBatch<DepositRecord> reportBatch, String url, Exception exception) {
        setLocked(false);
        LockRunner.runWithLock(lockKey, () -> onSendFailed(url, exception, reportBatch));
    }

    /**
     * Reports the batch as sent under lockKey, then posts retrySend 100 ms later through
     * ThreadUtil, passing the last record's time on to scheduleRetry.
     */
    private void onSendNeedRetry(
            ReportBatch<DepositRecord> reportBatch,
            RetryPolicy retryPolicy,
            long time
    ) {
        LockRunner.runWithLock(lockKey, () -> onSendSucceeded(reportBatch));
        ThreadUtil.postDelayed(() -> retrySend(retryPolicy, time), 100);
    }

    /**
     * Returns null when Headers.Builder rejects any header (for example a null or malformed name
     * or value), or when Request.Builder throws (for example on an invalid URL). The main send
     * treats null as a send error, while the debug copy is simply skipped.
     */
    @Nullable
    Request buildRequest(String url, RequestBody requestBody, Map<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        try {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            // An invalid header drops the request; the empty-valued keys are collected but not used.
            StringBuffer invalidKeys = new StringBuffer();
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        invalidKeys.append(" ").append(entry.getKey());
                    }
                }
            } catch (Exception inner) {
                // A failure while scanning the headers is reported to APM instead of thrown, and
                // null is still returned.
                APM.INSTANCE.postError("APM", "sender", null, null, null, inner);
            }
            return null;
        }
        log(url + " 发送开始");
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(url)
                    .headers(builder.build())
                    .post(requestBody)
                    .build();
        } catch (Exception exception) {
        }
        return request;
    }

    OkHttpClient getHttpClient() {
        return HttpClientProvider.getClient();
    }

    /**
     * set dataSource
     */
    public void setHttpClient(DataSource ds) {
        dataSource = ds;
    }

    /**
     * Lock flag changes reach the base class only when the CHECK_THREAD_SAFE switch is on;
     * otherwise this call does nothing.
     */
    @Override
    protected void setLocked(boolean locked) {
        if (APMConfigInternal.Function.CHECK_THREAD_SAFE) {
            super.setLocked(locked);
        }
    }

    @Override
    protected int getBatchSize() {
        return 6;
    }

    /**
     * Progress logging and error logging are both gated by LOG_SEND_PROGRESS.
     */
    @Override
    protected void log(String text) {
        if (APMConfigInternal.Function.LOG_SEND_PROGRESS) {
            super.log(text);
        }
    }

    @Override
    protected void logError(String text) {
        if (APMConfigInternal.Function.LOG_SEND_PROGRESS) {
            super.logError(text);
        }
    }

    /**
     * Called by the base class for each batch; retryPolicy is only passed through to scheduleRetry
     * after a success.
     */
    @Override
    protected void send(ReportBatch<DepositRecord> reportBatch, RetryPolicy retryPolicy) {
        // The lock flag is cleared first, so the null-batch path below also releases it.
        setLocked(false);

        // No batch: the base is told through onNoData, and sending is cleared without touching
        // dataSource.
        if (reportBatch == null) {
            onNoData();
            sending = false;
            log("从数据源取不到数据");
            return;
        }
        log("成功从数据源取得数据 发送开始");

        APMDebugController debugController = APMDebugController.INSTANCE;
        // The debug copy needs all three conditions. It is fire-and-forget, and its outcome never
        // affects the main send below.
        if (debugController.isPlainTextReport() //如果 打开调试开关
                && APM.mainConfig.isDebug() //并且不是线上环境
                && reportBatch instanceof PlainTextBatch //并且循环数据中含有独立的纯文本批次数据体
        ) {
            PlainTextBatch plainTextRecord = (PlainTextBatch) reportBatch;
            if (!TextUtils.isEmpty(plainTextRecord.text)) { //并且 纯文本批次数据体不为空
                //则把包含原始批次文本的请求 发送给独立服务器
                Request plainTextRequest = buildRequest(
                        getReportUrl(),//独立服务器url
                        RequestBody.create(jsonMediaType, plainTextRecord.text),//使用独立批次文本
                        reportBatch.headers
                );
                // If this request cannot be built, only the debug copy is left out.
                if (plainTextRequest != null) {
                // Empty handlers, so any response or failure of the debug copy is ignored.
                ResponseCallback2 callback2 = new ResponseCallback2() {
                    @Override
                    public void handleResponse(Call call, Response response) {
                    }

                    @Override
                    public void handleFailure(Call call, IOException e) {
                    }
                };
                callback2.setResponseOnMain(false);
                callback2.setFailureOnMain(false); //初始化为 异步错误
                getHttpClient().newCall(plainTextRequest).enqueue(callback2);
                }
            }
        }

        // records must not be empty: the retry time comes from the last record, and an empty list
        // throws here.
        List<DepositRecord> records = reportBatch.records;
        DepositRecord lastData = records.get(records.size() - 1);
        long time = lastData.getTime();
        // The host comes from the main config, and the path is the same one getReportUrl ends
        // with.
        final String url = APM.mainConfig.getHost() + "/owl-client-receiver/receiver/report";
        log(url + " 发送开始");
        Request request = buildRequest(url, RequestBody.create(jsonMediaType, reportBatch.body), reportBatch.headers);
        if (request == null) {
            onSendError(reportBatch, url, null);
            return;
        }
        // This debug switch skips the network entirely and handles the batch as delivered,
        // including the delayed retry.
        if (debugController.isTreadNotSendAsSuccess()
        ) {
            log("调试开关：不进行发送，直接按发送成功处理");
            onSendNeedRetry(reportBatch, retryPolicy, time);
            return;
        }

        Call call = getHttpClient().newCall(request);

        //把发数据 的回执 交给这个回调处理
        ResponseCallback2 callback = new ResponseCallback2() {

            @Override
            public void handleResponse(Call call, Response response) {
                // This only means the HTTP exchange completed. The body must still decode to an
                // ErrorResponse with code 0.
                setLocked(false);
                log(url + " 发送成功");
                try {
                    APM.INSTANCE.tryPickServerTime(response);
                    String json = response.body().string();
                    ErrorResponse errorResponse = JsonUtil.fromJson(json, ErrorResponse.class);
                    // A nonzero code, or any exception while reading or parsing (including a null
                    // body), calls onFailure(null, null) and returns, so onSendNeedRetry is not
                    // reached.
                    if (errorResponse.code != 0) {
                        logError("解析json，发现errcode不对 " + errorResponse.message + " " + json);
                        onFailure(null, null);
                        return;
                    }
                } catch (Exception exception) {
                    logError("解析json失败 " + exception.getLocalizedMessage());
                    onFailure(null, null);
                    return;
                }
                onSendNeedRetry(reportBatch, retryPolicy, time);
            }

            @Override
            public void handleFailure(Call call, IOException e) {
                // I/O-level failures, such as timeouts, go to onSendError, which counts them and
                // notifies dataSource.
                onSendError(reportBatch, url, e);
            }
        };
        // Asks ResponseCallback2 not to move either handler onto the main thread.
        callback.setResponseOnMain(false);
        callback.setFailureOnMain(false); //初始化为 异步错误

        call.enqueue(callback);
    }
}
