/*
 * Reports a web view's current URL and whether it is X5.
 */
package com.prinevo.infra.apm.apis;

public interface APMWebViewInfoGetter {

    String getCurrentUrl();

    boolean isX5WebView();
}
