package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object AndroidId {
    /** The ANDROID_ID of the secure settings table, or "" when there is none. */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
