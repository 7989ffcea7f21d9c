/*
 * Collects HTTP header names and a few header values as interface constants, plus getHeaderMap,
 * through which implementers supply a map of headers. The nested Companion class repeats every
 * constant with an identical value so the same names can also be reached through the COMPANION
 * field. A change to one copy has to be mirrored in the other, or the two sets will disagree.
 */
package com.prinevo.adkx.http;

import java.util.Map;

public interface IHttpHeader {
    String HEADER_PP_CODE = "pp-code";
    String HEADER_PP_VERSION = "pp-version";
    String HEADER_PP_OS = "pp-os";
    String HEADER_PP_TIME = "pp-time";
    String HEADER_PP_USER_ID = "pp-userid";
    String HEADER_PP_APP = "pp-app";
    //owl trace id
    String HEADER_OWL_TRACE_ID = "Owl-TraceId";
    String HEADER_AUTHORIZATION = "Authorization";

    String HEADER_X_PUPU_APPID = "X-Pupu-Appid";
    String HEADER_X_PUPU_DEVICE_ID = "X-Pupu-Deviceid";
    String HEADER_X_PUPU_SIGNATURE_TIMESTAMP = "X-Pupu-Signature-Timestamp";
    String HEADER_X_PUPU_SIGNATURE_VERSION = "X-Pupu-Signature-Version";
    String HEADER_X_PUPU_SIGNATURE_VALUE = "X-Pupu-Signature-Value";

    /**
     * Ends in a colon, unlike HEADER_HOST_GROUP_NAME ("group"), so the two strings are not
     * interchangeable.
     */
    String HEADER_URL_GROUP = "group:";
    String HEADER_SIGNABLE = "Signable";// 是否需要签名

    /**
     * These three are header values rather than header names.
     */
    String HEADER_VALUE_URL_JAVA = "java";
    String HEADER_VALUE_URL_UC = "uc";
    String HEADER_VALUE_URL_JAVA_ADMIN = "java-admin";

    /**
     * Implementers decide which of the names below appear as keys in the returned map.
     */
    Map<String, String> getHeaderMap();

    String HEADER_X_B3_TRACE_ID = "X-B3-TraceId";
    String HEADER_X_B3_SPAN_ID ="X-B3-SpanId";
    String HEADER_X_B3_SAMPLED = "X-B3-Sampled";

    String HEADER_HOST = "Host";
    /**
     * HTTP header names are case-insensitive, so this lowercase name and HEADER_PP_USER_AGENT
     * ("User-Agent") refer to the same header.
     */
    String HEADER_USER_AGENT = "user-agent";

    String HEADER_PP_USER_AGENT = "User-Agent";
    String HEADER_HOST_GROUP_NAME = "group";
    /**
     * Paired with HEADER_GZIP_VAL to mark a body as gzip-compressed.
     */
    String HEADER_GZIP_KEY = "Content-Encoding";
    String HEADER_GZIP_VAL = "gzip";

    /**
     * Always the single Companion object, because its constructor is private.
     */
    Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        final static Companion INSTANCE = new Companion();

        private Companion() {

        }

        public final static String HEADER_PP_CODE = "pp-code";
        public final static String HEADER_PP_VERSION = "pp-version";
        public final static String HEADER_PP_OS = "pp-os";
        public final static String HEADER_PP_TIME = "pp-time";
        public final static String HEADER_PP_USER_ID = "pp-userid";
        public final static String HEADER_PP_APP = "pp-app";
        //owl trace id
        public final static String HEADER_OWL_TRACE_ID = "Owl-TraceId";
        public final static String HEADER_AUTHORIZATION = "Authorization";

        public final static String HEADER_X_PUPU_APPID = "X-Pupu-Appid";
        public final static String HEADER_X_PUPU_DEVICE_ID = "X-Pupu-Deviceid";
        public final static String HEADER_X_PUPU_SIGNATURE_TIMESTAMP = "X-Pupu-Signature-Timestamp";
        public final static String HEADER_X_PUPU_SIGNATURE_VERSION = "X-Pupu-Signature-Version";
        public final static String HEADER_X_PUPU_SIGNATURE_VALUE = "X-Pupu-Signature-Value";

        public final static String HEADER_URL_GROUP = "group:";
        public final static String HEADER_SIGNABLE = "Signable";// 是否需要签名

        public final static String HEADER_VALUE_URL_JAVA = "java";
        public final static String HEADER_VALUE_URL_UC = "uc";
        public final static String HEADER_VALUE_URL_JAVA_ADMIN = "java-admin";

        public final static String HEADER_X_B3_TRACE_ID = "X-B3-TraceId";
        public final static String HEADER_X_B3_SPAN_ID="X-B3-SpanId";
        public final static String HEADER_X_B3_SAMPLED = "X-B3-Sampled";

        public final static String HEADER_HOST = "Host";
        public final static String HEADER_USER_AGENT = "user-agent";

        public final static String HEADER_PP_USER_AGENT = "User-Agent";
        public final static String HEADER_HOST_GROUP_NAME = "group";
        public final static String HEADER_GZIP_KEY = "Content-Encoding";
        public final static String HEADER_GZIP_VAL = "gzip";

    }


}
