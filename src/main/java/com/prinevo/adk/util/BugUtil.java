/*
 * Reports HTTP failures and other throwables to Bugly through CrashReport.postCatchedException.
 * The request overload builds one message from the device brand and model, the current network
 * type, the error message, and three values read from the request, including the body text when a
 * body exists. The response overload reports only non-200 codes and hands them to the request
 * overload wrapped in a LocalHttpException.
 */
package com.prinevo.adk.util;

import android.os.Build;

import com.prinevo.adk.exception.LocalHttpException;
import com.tencent.bugly.crashreport.CrashReport;

import java.nio.charset.Charset;

import o9.c_2;

import y8.b0_2;
import y8.c0_2;
import y8.d0_2;
import y8.x_2;

public class BugUtil {
    public static void postException(Exception e,b0_2 request){
        try {
            String errorMsg = null;
            if(null!=e) {
                errorMsg = e.getMessage();
            }
            String requestUrl = request.k().toString();
            String requestBodyLabel = "";
            c0_2 requestBody = request.a();
            String requestMethod = request.h();
            boolean hasBody = requestBody != null;
            if(hasBody) {
                // The body is written into buffer, and buffer.K gets UTF-8 unless the content type
                // supplies another charset through its c method.
                c_2 buffer = new c_2();
                requestBody.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                x_2 contentType = requestBody.contentType();
                if (null != contentType) {
                    charset = contentType.c(charset);
                }
                requestBodyLabel = buffer.K(charset);
            }
            String msg="http请求异常，品牌："+android.os.Build.BRAND
                    +"；型号："+android.os.Build.MODEL
                    +"；网络环境："+NetworkStatusMonitor.getInstance().getNetworkTypeName()
                    +"；errorMsg："+errorMsg
                    +"；requestMethod："+requestMethod
                    +"；requestUrl："+requestUrl
                    +"；requestBody："+requestBodyLabel;
            CrashReport.postCatchedException(new Throwable(msg));
        } catch (Exception e1) {
            // Any failure while building the report is printed and dropped, so the caller's error
            // handling is not interrupted.
            e1.printStackTrace();
        }
    }

    public static void postException(Throwable e){
        CrashReport.postCatchedException(e);
    }

    public static void postException(d0_2 response, b0_2 request) {
        // A null response reports nothing.
        if(null!=response){
            if(200!=response.g()) {
                postException(new LocalHttpException("请求异常,Http Code:" + response.g()),request);
            }
        }
    }
}
