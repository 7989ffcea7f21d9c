/*
 * Posts record batches to the base address in i.c_2.a plus /owl-client-receiver/receiver/report,
 * as one lazily created instance overriding sendAsync of its base class f_2. The batch wrapper's
 * header map a, JSON body b and record list c feed the request, and the last record's id is kept
 * for continueSend. A reply with errcode 0, or a debug flag, leads to onSendSuccess: it resets the
 * failure count, notifies the data source through b, clears mIsSending and hands continueSend to
 * m_2.b with 100L. Build errors and network failures lead to onSendFail, which counts the failure
 * and stops. send also triggers APMSender's send.
 */
package com.prinevo.apm.core.send;

import android.text.TextUtils;

import com.prinevo.apm.core.depository.bean.APMV2DepositRecord;
import com.prinevo.apm.core.send.bean.SendResponse;
import com.prinevo.apm.exception.APMSenderException;
import com.prinevo.apm.i.b_2;
import com.prinevo.apm.k.b.f_2;
import com.prinevo.apm.k.b.g_2;
import com.prinevo.apm.k.b.h_2;
import com.prinevo.apm.m.e_2;

import d.m.c.c.j_2;
import d.m.c.c.m_2;
import d.m.c.c.n.a;
import d.m.c.c.p.c_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import o.b0;
import o.c0;
import o.d0;
import o.u_2;
import o.x;
import o.z;

/**
 * 数据发送器
 */
public class APMV2Sender extends f_2<APMV2DepositRecord> {


    /**
     * Gives this instance its own SENDER_DATA_LOCK object, built with the same "EXCEPTION_SENDER"
     * name and 3 as APMSender's, plus its log prefix and a mMaxConsecutiveFailTime of 10.
     */
    private APMV2Sender() {
        SENDER_DATA_LOCK = new c_2("EXCEPTION_SENDER",3);
        mLogPrefix = "APM SENDER_V2 ";
        mMaxConsecutiveFailTime = 10;
    }

    /**
     * New-save and clean notifications are ignored; sending is not started from either one.
     */
    public void onSendDataSourceNewSaved(int lastIndex) {
        //nothing
    }

    public void onSendDataSourceClean(long lastId) {
        //nothing

    }

    public static APMV2Sender getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * INSTANCE is built when SingleHolder is first loaded by getInstance, and class initialization
     * makes that happen a single time.
     */
    private static class SingleHolder {
        public static final APMV2Sender INSTANCE = new APMV2Sender();
    }

    /**
     * Runs the inherited send first and then APMSender's send, so one trigger drives both senders
     * in that order.
     */
    @Override
    public void send() {
        super.send();
        APMSender.getInstance().send();
    }

    /**
     * Uses the same send size, b_2.a, as APMSender.
     */
    @Override
    protected int getSendSize() {
        return b_2.a;
    }

    @Override
    protected void checkThreadSafe(boolean onlyCare) {
        // The inherited thread check runs only when flag i.a.d is on.
        if (com.prinevo.apm.i.a.d) {
            super.checkThreadSafe(onlyCare);
        }
    }

    @Override
    protected void log(String s) {
        // Both log methods print only when flag i.a.a is on.
        if (com.prinevo.apm.i.a.a) {
            super.log(s);
        }
    }

    @Override
    protected void logE(String s) {
        if (com.prinevo.apm.i.a.a) {
            super.logE(s);
        }
    }

    @Override
    public void setDataSource(g_2 dataSource) {
        // Both outcome handlers call this data source inside try blocks, so an unset or throwing
        // source is only printed and mIsSending is still cleared.
        this.mSendDataSource = dataSource;
    }

    @Override
    protected void sendAsync(final h_2<APMV2DepositRecord> sendDataWrapper, final a bkSendPosition) {
        checkThreadSafe(false);

        if (sendDataWrapper == null) {
            //说明没有数据可以发送 直接退出 本次发送连续
            markRestart(); //因为接下来有数据就再发送
            mIsSending = false;
            log("从数据源取不到数据");
            return;
        }

        log("成功从数据源取得数据 发送开始");
        final List<APMV2DepositRecord> exceptions = sendDataWrapper.c;
        final int size = exceptions.size();
        // The last record's id, for example 7 for ids 5, 6, 7, is handed to continueSend after
        // success. An empty list would make get(size - 1) throw, so a wrapper must carry at least
        // one record.
        final long lastId = exceptions.get(size - 1).getId();
        // The b string becomes the request body as is.
        final String json = sendDataWrapper.b;

        c0 requestBody = c0.create(JSON, json);
        u_2.a headerBuilder = new u_2.a();
        Map<String, String> headers = sendDataWrapper.a;
        // If the builder rejects any header, the error is reported and the batch takes the failure
        // path, which raises the failure count.
        try {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.a(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        sb.append(" ");
                        sb.append(entry.getKey());
                    }
                }
            } catch (Exception e2) {
                e_2.d(e2, new APMSenderException("headersBuilder " + e.getLocalizedMessage() + sb.toString()));

            }
            e_2.d(e, new APMSenderException("headersBuilder " + e.getLocalizedMessage() + sb.toString()));
            onSendFail(sendDataWrapper, "", e);
            return;
        }

        // If p.b_2.a.d() is true, no request is made and the batch goes through onSendSuccess,
        // which also schedules continueSend. Header errors above still fail first.
        if (com.prinevo.apm.p.b_2.a.d()) {
            log("调试开关：不进行发送，直接按发送成功处理");
            onSendSuccess(sendDataWrapper, bkSendPosition, lastId);
            return;
        }
        // Endpoint is i.c_2.a followed by /owl-client-receiver/receiver/report.
        String fixedUrl = com.prinevo.apm.i.c_2.a + "/owl-client-receiver/receiver/report";
        final String url = fixedUrl;
        log(url + " 发送开始");

        final b0 request;
        // A request that cannot be built goes to onSendFail together with the URL for the log
        // line.
        try {
            request = new b0.a()
                    .o(url)
                    .j(headerBuilder.e())
                    .l(requestBody)
                    .b();

        } catch (Exception e) {
            onSendFail(sendDataWrapper, url, e);
            return;
        }


        o.e_2 call = getMyHttpClient().a(request);
        j_2 httpCallback = new j_2() {
            @Override
            public void onResponseOnMainThread(o.e_2 call, d0 response) {
                checkThreadSafe(false);
                log(url + " 发送成功");
                try {
                    // Success needs a body that parses to a SendResponse with errcode 0. Any other
                    // errcode, a parse exception, or a null result (errcode access then throws)
                    // calls onFailure(null, null) rather than onSendSuccess.
                    String jsonResp=response.a().string();
                    SendResponse sendResponse = com.prinevo.apm.p.m_2.a(jsonResp, SendResponse.class);
                    if (sendResponse.errcode != 0) {
                        logE("解析json，发现errcode不对 " + sendResponse.errmsg + " "+jsonResp);
                        this.onFailure(null, null);
                        return;
                    }
                } catch (Exception e) {
                    logE("解析json失败 " + e.getLocalizedMessage());
                    this.onFailure(null, null);
                    return;

                }
                onSendSuccess(sendDataWrapper, bkSendPosition, lastId);


            }

            @Override
            public void onFailureOnMainThread(o.e_2 call, IOException e) {
                // Flag i.a.i turns a network failure into success handling, including notifying
                // the data source through b and scheduling the next send.
                if (com.prinevo.apm.i.a.i) {
                    log("调试开关：发送失败当作发送成功");
                    onSendSuccess(sendDataWrapper, bkSendPosition, lastId);
                    return;
                }
                onSendFail(sendDataWrapper, url, e);

            }
        };
        httpCallback.setResponseOnMain(false);
        httpCallback.setFailOnMain(false);
        call.G(httpCallback);

    }

    /**
     * d.m.c.c.p.f_2.a receives the update lambda along with SENDER_DATA_LOCK: the failure count
     * goes back to 0, the data source gets b, and mIsSending is cleared. Because the data-source
     * call is wrapped, a throw there cannot keep mIsSending set.
     */
    private void onSendSuccess(final h_2<APMV2DepositRecord> exceptionSendDataWrapper, final a bkSendPosition, final long lastId) {
        d.m.c.c.p.f_2.a(SENDER_DATA_LOCK, () -> {
            mSendFailCount = 0;
            log("确认发送成功 准备通知数据源 failCount:" + mSendFailCount);
            try {
                mSendDataSource.b(exceptionSendDataWrapper);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsSending = false;

        });
        // After that hand-off, continueSend with bkSendPosition and lastId is passed to m_2.b with
        // 100L to ask for the following batch.
        m_2.b(() -> {
            continueSend(bkSendPosition, lastId);
        }, 100L);
    }

    /**
     * Adds one to mSendFailCount, for example 2 becomes 3, then notifies the data source through c
     * and clears mIsSending, through the same lock hand-off. Unlike the success path, it schedules
     * no continueSend.
     */
    private void onSendFail(final h_2<APMV2DepositRecord> exceptionSendDataWrapper, final String url, final Exception e) {
        checkThreadSafe(false);
        d.m.c.c.p.f_2.a(SENDER_DATA_LOCK, () -> {
            mSendFailCount++;
            log(" mSendFailCount++:" + mSendFailCount);
            log("" + url + " 发送失败 " + " failCount:" + mSendFailCount + " 准备通知数据源，原因：" + (e != null ? e.getLocalizedMessage() : ""));
            try {
                mSendDataSource.c(exceptionSendDataWrapper);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mIsSending = false;
        });
    }

    /**
     * Every request this sender makes is created on the client from d.m.c.c.o.c_2.a().
     */
    z getMyHttpClient() {
        return d.m.c.c.o.c_2.a();
    }

    /**
     * Each request body is tagged as JSON in UTF-8 through this media type.
     */
    private static final x JSON = x.g("application/json; charset=utf-8");

}
