/*
 * Keeps one device ID in a file and caches each source lookup in memory. readSavedId and saveId
 * read and write a single modified-UTF-8 string in files/deviceId. The getCached methods fill
 * their field from the first non-empty result. getFallbackId creates a random UUID once and keeps
 * it in shared preferences. The methods that use the cached fields or read or write the file are
 * synchronized on the object; isEnabled, setEnabled and deleteIdFile are not.
 */
package app.device

import android.content.Context
import app.device2.DeviceInfo2
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

/**
 * Stores the resolved device ID to disk (best-effort) and provides cached lookups.
 */
object DeviceIdStore {
    private const val KEY_FALLBACK = "fallback_id"

    /**
     * Starts false, so getDeviceId skips saveId until setEnabled(true) is called.
     */
    private var enabled: Boolean = false
    private var cachedDeviceId: String? = null
    private var cachedGlobalId: String? = null
    private var cachedVendorId: String? = null
    private var fallbackId: String? = null

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    @Synchronized
    fun getCachedDeviceId(context: Context): String? {
        // An empty or null result is not kept as cached, so the next call queries the source
        // again.
        if (!cachedDeviceId.isNullOrEmpty()) return cachedDeviceId
        cachedDeviceId = readDeviceId(context)
        return cachedDeviceId
    }

    @Synchronized
    fun getFallbackId(context: Context): String {
        return try {
            // Once set, the in-memory value is returned without reading shared preferences.
            if (!fallbackId.isNullOrEmpty()) return fallbackId!!
            val sp = context.getSharedPreferences("pp_device_info", Context.MODE_PRIVATE)
            var id = sp.getString(KEY_FALLBACK, null)
            if (id == null) {
                // Removing the four dashes leaves 32 hex characters; apply writes the preference
                // asynchronously.
                id = UUID.randomUUID().toString().replace("-", "")
                sp.edit().putString(KEY_FALLBACK, id).apply()
            }
            fallbackId = id
            fallbackId!!
        } catch (e: Exception) {
            // If preferences throw, a value cached earlier is used, otherwise the literal
            // "unknown".
            fallbackId ?: "unknown"
        }
    }

    @Synchronized
    fun getCachedVendorId(context: Context): String? {
        if (!cachedVendorId.isNullOrEmpty()) return cachedVendorId
        cachedVendorId = getVendorId(context)
        return cachedVendorId
    }

    @Synchronized
    fun getCachedGlobalId(context: Context?): String? {
        if (!cachedGlobalId.isNullOrEmpty()) return cachedGlobalId
        cachedGlobalId = SerialNumber.getSerialNumber(context)
        return cachedGlobalId
    }

    private fun getIdFile(context: Context): File {
        val dir = context.filesDir
        return File(dir.absolutePath, "deviceId")
    }

    @Synchronized
    fun readSavedId(context: Context): String? {
        var result: String? = null
        var inputStream: DataInputStream? = null
        try {
            val file = getIdFile(context)
            if (file.exists()) {
                inputStream = DataInputStream(FileInputStream(file))
                // readUTF expects the two-byte length prefix that writeUTF adds in saveId; a
                // missing or unreadable file leaves the result null.
                result = inputStream.readUTF()
            }
        } catch (_: Exception) {
        } finally {
            try { inputStream?.close() } catch (_: Exception) {}
        }
        return result
    }

    @Synchronized
    fun saveId(context: Context, id: String) {
        var outputStream: DataOutputStream? = null
        try {
            val file = getIdFile(context)
            // The old file is deleted first so the new string fully replaces it; any I/O error is
            // swallowed and the ID is simply not written.
            if (file.exists()) file.delete()
            file.createNewFile()
            outputStream = DataOutputStream(FileOutputStream(file))
            outputStream.writeUTF(id)
            outputStream.flush()
        } catch (_: Exception) {
        } finally {
            try { outputStream?.close() } catch (_: Exception) {}
        }
    }

    /** The device-wide id of DeviceInfo2 (kept in the system settings and the app's prefs). */
    private fun readDeviceId(context: Context): String? =
        DeviceInfo2.DeviceIdProvider.getDeviceId(context)

    fun deleteIdFile(context: Context) {
        val file = getIdFile(context)
        if (file.exists()) file.delete()
    }
}
