/*
 * Process-wide holder for APM settings. init sets only the app id, key and host, and the device,
 * store and user ids stay null until assigned directly.
 */
package com.prinevo.adkx.http

object ApmConfig {
    var sAppId: String? = null
    var sSecretKey: String? = null
    var sServerApm: String? = null
    var sDeviceId: String? = null
    var sStoreId: String? = null
    var sUserId: String? = null

    fun init(appid: String, secretKey: String, host: String) {
        sAppId = appid
        sSecretKey = secretKey
        sServerApm = host
    }
}
