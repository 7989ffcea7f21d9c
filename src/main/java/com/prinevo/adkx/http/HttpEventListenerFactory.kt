/*
 * Creates one HttpEventListener per OkHttp call and batches their finished records into signed
 * JSON reports. Records collect in the static mHttpRecordList. Once at least START_UPLOADING_SIZE
 * are pending and no upload is running, uploadHttpRecord moves them into mHttpRecordListForUpload,
 * converts them to DataReportReqVo entries, and POSTs them asynchronously. The callback clears the
 * in-flight list and resets mIsUploading. On failure it requeues the batch while the failure count
 * allows, and new records stop being accepted after UPLOAD_FAIL_TOTAL consecutive failures.
 */
package com.prinevo.adkx.http

import com.prinevo.adkx.ext.toJsonString
import com.prinevo.adkx.model.DataReportReqVo
import com.prinevo.adkx.model.HttpRecord
import com.prinevo.adkx.model.HttpTraceNetworkPerformance
import com.prinevo.adkx.util.AppUtils
import com.prinevo.adk.util.LogCat
import com.prinevo.adkx.util.OpmSignUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.EventListener
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

internal class HttpEventListenerFactory : EventListener.Factory {

    companion object {
        private const val START_UPLOADING_SIZE = 10
        private const val UPLOAD_FAIL_TOTAL = 10
        val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * Counts consecutive upload failures; only a received response resets it to zero.
         */
        private var UPLOAD_FAIL_COUNT = 0
        private val mHttpRecordList = CopyOnWriteArrayList<HttpRecord>()
        private val mHttpRecordListForUpload = CopyOnWriteArrayList<HttpRecord>()
    }

    @Volatile
    private var mIsUploading = false

    private fun isUploadAvailable(): Boolean = UPLOAD_FAIL_COUNT < UPLOAD_FAIL_TOTAL

    private fun transformData(): ArrayList<DataReportReqVo> {
        // The snapshot is removed item by item, so records added during the transfer stay pending
        // for the next batch.
        val pending = ArrayList(mHttpRecordList)
        mHttpRecordListForUpload.addAll(pending)
        pending.forEach { mHttpRecordList.remove(it) }
        val arrayListTmp = ArrayList<DataReportReqVo>()
        mHttpRecordListForUpload.forEach { it ->
            val httpTraceNetworkPerformance = HttpTraceNetworkPerformance()
            httpTraceNetworkPerformance.traceId = it.traceId
            httpTraceNetworkPerformance.spanId = it.spanId
            httpTraceNetworkPerformance.timestamp = it.callTime
            // Spans are differences of microsecond stamps: dnsStart 1,000,000 and dnsEnd 1,040,000
            // give a dnsDuration of 40,000.
            httpTraceNetworkPerformance.duration = it.callEnd - it.callStart
            httpTraceNetworkPerformance.dnsDuration = it.dnsEnd - it.dnsStart
            httpTraceNetworkPerformance.connectDuration = it.connectEnd - it.connectStart
            httpTraceNetworkPerformance.tslHandshakeDuration = it.secureConnectEnd - it.secureConnectStart
            httpTraceNetworkPerformance.reqPkgLen = it.requestBodyLen
            httpTraceNetworkPerformance.rspPkgLen = it.responseBodyLen
            httpTraceNetworkPerformance.statusCode = it.responseCode
            httpTraceNetworkPerformance.errorMsg = it.errorMsg
            httpTraceNetworkPerformance.requestUrl = it.requestUrl
            httpTraceNetworkPerformance.requestMethod = it.requestMethod
            httpTraceNetworkPerformance.storeId = ApmConfig.sStoreId

            val dataReportReqVo = DataReportReqVo();
            dataReportReqVo.appId = ApmConfig.sAppId
            dataReportReqVo.who = ApmConfig.sUserId
            dataReportReqVo.what = "network_performance"
            // The report time is when the batch is built, not when the call happened; timestamp
            // carries the call time.
            dataReportReqVo.`when` = System.currentTimeMillis()
            dataReportReqVo.device = AppUtils.getDeviceInfo()
            dataReportReqVo.httpTraceNetworkPerformance = httpTraceNetworkPerformance;

            arrayListTmp.add(dataReportReqVo)
        }

        return arrayListTmp
    }

    private fun uploadFinish() {
        mHttpRecordListForUpload.clear()
        mIsUploading = false
    }

    private fun uploadHttpRecord() {
        mIsUploading = true
        val dataJson = transformData()
        val json = dataJson.toJsonString()
        // The signature is computed over the same list that is serialized, and each entry becomes
        // a request header.
        val signMap = OpmSignUtils.getSignature(dataJson)

        val headersBuider = Headers.Builder()
        signMap.forEach { entry ->
            headersBuider.add(entry.key, entry.value)
        }
        val body = RequestBody.create(MEDIA_TYPE_JSON, json)
        val url = ((ApmConfig.sServerApm ?: "https://opm.api.example") + "/datareport/report")

        val request = Request.Builder()
            .url(url)
            .headers(headersBuider.build())
            .post(body)
            .build()
        ServiceFactory.getOkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                UPLOAD_FAIL_COUNT++
                if (UPLOAD_FAIL_COUNT <= UPLOAD_FAIL_TOTAL) {
                    mHttpRecordList.addAll(mHttpRecordListForUpload)
                }
                uploadFinish()
            }

            override fun onResponse(call: Call, response: Response) {
                // Any HTTP response counts as success whatever its status code, and the response
                // body is only logged.
                uploadFinish()
                UPLOAD_FAIL_COUNT = 0
                response.body?.let {
                    val str = it.string()
                    LogCat.d(str)
                }
            }
        })
    }

    fun addToHttpRecordList(httpRecord: HttpRecord) {
        if (isUploadAvailable()) {
            // The record is added outside the lock, and the size check runs inside it, so
            // concurrent callers start at most one upload.
            mHttpRecordList.add(httpRecord)
            synchronized(this) {
                if (mHttpRecordList.size >= START_UPLOADING_SIZE && !mIsUploading) {
                    uploadHttpRecord()
                }
            }
        }
    }

    override fun create(call: Call): EventListener {
        synchronized(this) {
            // Checking on each new call also flushes records requeued after a failure, even when
            // no new record arrives.
            if (mHttpRecordList.size >= START_UPLOADING_SIZE && !mIsUploading) {
                uploadHttpRecord()
            }
        }
        return HttpEventListener(call)
    }
}
