package com.prinevo.infra.apm.apis;

import o7.l_2;

import org.json.JSONException;

public interface BizInfoConverter {

    /**
     * May throw JSONException, so callers must handle a bizInfo string that fails to parse.
     */
    l_2<Integer, String> convert(String bizInfo) throws JSONException;

}
