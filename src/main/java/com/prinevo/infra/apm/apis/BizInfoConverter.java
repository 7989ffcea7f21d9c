/*
 * Turns a business info string into an integer-string pair, possibly throwing JSONException.
 */
package com.prinevo.infra.apm.apis;

import kotlin.Pair;

import org.json.JSONException;

public interface BizInfoConverter {

    Pair<Integer, String> convert(String bizInfo) throws JSONException;

}
