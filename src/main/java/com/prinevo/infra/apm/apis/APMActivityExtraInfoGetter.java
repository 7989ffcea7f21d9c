/*
 * Callback that supplies one extra info string for an activity.
 */
package com.prinevo.infra.apm.apis;

public interface APMActivityExtraInfoGetter {

    String extraInfo();
}
