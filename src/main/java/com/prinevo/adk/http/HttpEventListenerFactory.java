/*
 * Attaches an HttpEventListener to every OkHttp call and batches HttpRecord timings into signed
 * JSON reports. Records collect in a static pending list through addToHttpRecordList. Once ten are
 * waiting and no upload is running, they move to a second static list, become DataReport objects
 * and are posted asynchronously. A failed post puts the batch back while fewer than ten
 * consecutive failures have occurred. Any response resets the counter. After the tenth straight
 * failure, new records are dropped and no further upload starts.
 */
package com.prinevo.adk.http;

import androidx.annotation.NonNull;

import com.prinevo.adk.bean.DataReport;
import com.prinevo.adk.bean.HttpRecord;
import com.prinevo.adk.bean.HttpTiming;
import com.prinevo.adk.exception.HttpEventListenerException;
import com.prinevo.adk.util.AppTools;
import com.prinevo.adk.util.BugUtil;
import com.prinevo.adk.util.JsonUtil;
import com.prinevo.adk.util.LogCat;
import com.prinevo.adk.util.OpmSignUtils;
import com.prinevo.adk.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Deprecated
public class HttpEventListenerFactory implements EventListener.Factory {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Consecutive failed uploads. onFailure increments it and any server response resets it to 0.
     * Once it reaches UPLOAD_FAIL_TOTAL, isUploadAvailable turns false and stays false, because no
     * further upload runs.
     */
    private static int UPLOAD_FAIL_COUNT = 0;
    /**
     * Pending-record count that triggers an upload.
     */
    private static final int GRAND_TOTAL = 10;
    private static final int UPLOAD_FAIL_TOTAL = 10;
    /**
     * Records waiting for the next batch; static, so every factory instance shares them.
     */
    private static List<HttpRecord> mHttpRecordList = new CopyOnWriteArrayList<>();
    /**
     * Batch currently being uploaded; the callbacks read it and uploadFinish empties it.
     */
    private static List<HttpRecord> mHttpRecordListForUpload = new CopyOnWriteArrayList<>();

    private boolean mIsUploading;

    /**
     * Moves the pending records into the upload list, then builds one "network_performance" report
     * per record. Each duration is end minus start, for example callStart 1000 and callEnd 1350
     * give 350.
     */
    private List<DataReport> createHttpRecords() {
        mHttpRecordListForUpload.addAll(mHttpRecordList);
        // Removes only the records just copied, so a record added after the addAll stays pending
        // for the next batch.
        mHttpRecordList.removeAll(mHttpRecordListForUpload);

        List<DataReport> dataReportList = new ArrayList<>();
        for (HttpRecord record : mHttpRecordListForUpload) {
            HttpTiming timing = new HttpTiming();
            timing.setTraceId(record.getTraceId());
            timing.setSpanId(record.getSpanId());
            timing.setTimestamp(record.getCallTime());
            timing.setDuration(record.getCallEnd() - record.getCallStart());
            timing.setDnsDuration(record.getDnsEnd() - record.getDnsStart());
            timing.setConnectDuration(record.getConnectEnd() - record.getConnectStart());
            timing.setTslHandshakeDuration(record.getSecureConnectEnd() - record.getSecureConnectStart());
            timing.setReqPkgLen(record.getRequestBodyLen());
            timing.setRspPkgLen(record.getResponseBodyLen());
            timing.setStatusCode(record.getResponseCode());
            timing.setErrorMsg(record.getErrorMsg());
            timing.setRequestUrl(record.getRequestUrl());
            timing.setRequestMethod(record.getRequestMethod());
            timing.setStoreId(ApmConfig.sStoreId);

            DataReport dataReport = new DataReport();
            dataReport.setAppId(ApmConfig.sAppId);
            dataReport.setWho(ApmConfig.sUserId);
            dataReport.setWhat("network_performance");
            dataReport.setWhen(System.currentTimeMillis());
            dataReport.setDevice(AppTools.getDeviceInfo());
            dataReport.setContext(timing);

            dataReportList.add(dataReport);
        }
        return dataReportList;
    }

    private boolean isUploadAvailable() {
        return UPLOAD_FAIL_COUNT < UPLOAD_FAIL_TOTAL;
    }

    /**
     * Uses the same lock as addToHttpRecordList, so an add cannot run between emptying the batch
     * and clearing the flag.
     */
    private synchronized void uploadFinish() {
        mHttpRecordListForUpload.clear();
        mIsUploading = false;
    }

    /**
     * Reached only from addToHttpRecordList while that method holds the lock. The flag is set
     * first so that later adds do not start a second upload.
     */
    private void uploadHttpRecord() {
        try {
            mIsUploading = true;
            List<DataReport> dataReportList = createHttpRecords();

            Headers.Builder headerBuilder = new Headers.Builder();
            String content = JsonUtil.toJson(dataReportList);
            // Signature headers are computed over the same list that is serialised into the body.
            Map<String, String> headerMap = OpmSignUtils.getSignature(dataReportList);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }

            // Uses the built-in host when no APM server is configured.
            String url = StringUtil.isNotEmpty(ApmConfig.sServerApm)
                    ? ApmConfig.sServerApm
                    : "https://opm.example";
            url += "/datareport/report";
            RequestBody requestBody = RequestBody.create(JSON, content);
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headerBuilder.build())
                    .post(requestBody)
                    .build();

            // Asynchronous, so the method returns before either callback runs.
            ServiceCreator.getInstance().getHttpClient(false, 20)
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // On the tenth consecutive failure the count reaches 10, so that batch
                            // is discarded instead of re-queued.
                            UPLOAD_FAIL_COUNT++;
                            if (isUploadAvailable()) {
                                mHttpRecordList.addAll(mHttpRecordListForUpload);
                            }
                            uploadFinish();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Any response, whatever its status code, counts as a successful
                            // upload.
                            uploadFinish();
                            UPLOAD_FAIL_COUNT = 0;
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                LogCat.d(responseBody.string());
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building or enqueueing the request are reported through BugUtil
            // rather than thrown.
            BugUtil.postException(new HttpEventListenerException(e.getMessage()));
        }
    }

    /**
     * Drops the record once uploads are disabled. Otherwise it may start an upload when the
     * pending count reaches ten.
     */
    public synchronized void addToHttpRecordList(HttpRecord record) {
        if (isUploadAvailable()) {
            mHttpRecordList.add(record);
            if (mHttpRecordList.size() >= GRAND_TOTAL && !mIsUploading) {
                uploadHttpRecord();
            }
        }
    }

    @NonNull
    @Override
    public EventListener create(@NonNull Call call) {
        return new HttpEventListener(call);
    }
}
