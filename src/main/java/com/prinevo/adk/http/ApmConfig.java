/*
 * Process-wide static configuration whose fields every caller shares: init stores the app id and
 * secret key, and the setters fill in the store, user and device ids one at a time.
 */
package com.prinevo.adk.http;

@Deprecated
public class ApmConfig {

    public static String sAppId;
    public static String sSecretKey;
    public static String sStoreId;
    public static String sUserId;
    public static String sDeviceId;
    public static String sServerApm;

    /**
     * Leaves sServerApm untouched, so a server set by an earlier three-argument call stays in
     * place.
     */
    public static void init(String appId, String secretKey) {
        sAppId = appId;
        sSecretKey = secretKey;
    }

    public static void init(String appId, String secretKey, String serverApm) {
        sAppId = appId;
        sSecretKey = secretKey;
        sServerApm = serverApm;
    }

    public static void setStoreId(String storeId) {
        sStoreId = storeId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setsDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }

}
