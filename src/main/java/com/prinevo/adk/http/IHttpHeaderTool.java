/*
 * Supplies fixed request headers as a name-to-value map, with constants naming header keys and the
 * gzip content-encoding pair.
 */
package com.prinevo.adk.http;

import java.util.Map;

public interface IHttpHeaderTool {
    String USER_AGENT = "User-Agent";
    String AUTHORIZATION = "Authorization";
    String PP_USER_ID = "pp-userid";
    String PP_CODE = "pp-code";
    String PP_VERSION = "pp-version";
    String PP_OS = "pp-os";
    String PP_TIME = "pp-time";
    String HEADER_GZIP_KEY = "Content-Encoding";
    String HEADER_GZIP_VAL = "gzip";

    Map<String, String> getHeaderMap();
}
