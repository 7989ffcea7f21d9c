/*
 * Gson type token describing a string-keyed map whose values may be any type.
 */
package com.prinevo.configcenter.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class AppConfigTypeToken extends TypeToken<Map<String, ?>> {

    AppConfigTypeToken() {
    }
}
