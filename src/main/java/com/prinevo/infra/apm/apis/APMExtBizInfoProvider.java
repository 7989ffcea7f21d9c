/*
 * Supplies extra business info as a string-to-string map on request.
 */
package com.prinevo.infra.apm.apis;

import java.util.Map;

public interface APMExtBizInfoProvider {

    Map<String, String> provideExtBizInfo();

}
