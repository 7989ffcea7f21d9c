/*
 * Declares conversion of options to and from string-keyed maps, plus a map built from an object of
 * type T.
 */
package com.prinevo.plutter_webview;

import java.util.Map;

public interface Options<T> {
  Map<String, Object> getRealOptions(T obj);
  Map<String, Object> toMap();
  Options parse(Map<String, Object> options);
}
