/*
 * Builds an extra-info map from an OkHttp interceptor chain together with its request and
 * response.
 */
package com.prinevo.infra.apm.apis;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public interface ExtInfoGather {

    Map<String, Object> gatherExtInfo(Interceptor.Chain chain, Request response, Response responseBody);

}
