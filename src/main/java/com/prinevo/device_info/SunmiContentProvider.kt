/*
 * Uses the content provider lifecycle only to run startup code. onCreate initializes the Sunmi SDK
 * on devices whose brand contains "sunmi", and every data operation is a stub returning null or
 * -1.
 */
package com.prinevo.device_info

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Build
import sunmi.SunmiSdk
import java.util.Locale

class SunmiContentProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        try {
            // Locale.ROOT keeps the lowercasing independent of the device language.
            if (Build.BRAND.lowercase(Locale.ROOT).contains("sunmi")) {
                SunmiSdk.getInstance().init(context);
            }
        } catch (e: Exception) {
        }
        // Reports the provider as created even when SDK initialization threw.
        return true;
    }

    override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1;
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return -1
    }
}
