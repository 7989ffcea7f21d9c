/*
 * Shared HTTP header names for authorization, request signing, client identification, a signable
 * marker, B3 trace propagation and host override.
 */
package com.prinevo.adk.http;

public interface HttpConstants {

    String HEADER_Authorization = "Authorization";

    String HEADER_X_PUPU_APPID = "X-Pupu-Appid";
    String HEADER_X_PUPU_SIGNATURE_VERSION = "X-Pupu-Signature-Version";
    String HEADER_X_PUPU_SIGNATURE_TIMESTAMP = "X-Pupu-Signature-Timestamp";
    String HEADER_X_PUPU_SIGNATURE_VALUE = "X-Pupu-Signature-Value";

    String HEADER_USER_AGENT = "User-Agent";
    String HEADER_PP_APP = "pp-app";
    String HEADER_PP_VERSION = "pp-version";
    String HEADER_PP_OS = "pp-os";

    String HEADER_SIGNABLE = "Signable";

    /**
     * B3 trace propagation headers; HttpEventListener reads the trace and span ids from them once
     * request headers are sent.
     */
    String HEADER_X_B3_SAMPLED = "X-B3-Sampled";
    String HEADER_X_B3_TRACE_ID = "X-B3-TraceId";
    String HEADER_X_B3_SPAN_ID = "X-B3-SpanId";

    String HEADER_HOST = "Host";

}
