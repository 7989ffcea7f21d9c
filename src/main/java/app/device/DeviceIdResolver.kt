/*
 * Resolves a device identifier once and reuses it: an ID already saved by DeviceIdStore wins,
 * otherwise resolveDeviceId tries the store's lookups in a fixed order, and the result is cut to
 * 64 characters and written back only while saving is enabled.
 */
@file:JvmName("DeviceIdResolver")

package app.device

import android.content.Context
import app.context.AppContextHolder

/**
 * Returns the saved device ID if there is one, else prefers SerialNumber,
 * then VendorDeviceId, then DeviceId, then fallback UUID.
 */
fun getDeviceId(context: Context): String {
    // The holder's context, when set, is used instead of the argument for every store call below.
    val ctx = (AppContextHolder.getContext() ?: context)
    val saved = DeviceIdStore.readSavedId(ctx)
    if (!saved.isNullOrEmpty()) {
        return saved
    }
    var deviceId = resolveDeviceId(ctx)
    // A 100-character ID keeps only its first 64 characters, both in the return value and in the
    // saved file.
    if (deviceId.length > 64) {
        deviceId = deviceId.substring(0, 64)
    }
    if (DeviceIdStore.isEnabled()) {
        DeviceIdStore.saveId(ctx, deviceId)
    }
    return deviceId
}

private fun resolveDeviceId(context: Context): String {
    val serial = DeviceIdStore.getCachedGlobalId(context)
    if (!serial.isNullOrEmpty()) return serial
    val vendor = DeviceIdStore.getCachedVendorId(context)
    if (!vendor.isNullOrEmpty()) return vendor
    val deviceId = DeviceIdStore.getCachedDeviceId(context)
    if (!deviceId.isNullOrEmpty()) return deviceId
    return DeviceIdStore.getFallbackId(context)
}
