/*
 * Returns a map of signature entries from getSignMap.
 */
package com.prinevo.adk.http;

import java.util.Map;

public interface ISignTool {

    Map<String, String> getSignMap();
}
