/*
 * Android creates a process's content providers before calling Application.onCreate, so this
 * provider sets the shared application context early. All of its data operations are no-ops that
 * return null or 0.
 */
package com.prinevo.adkx.app

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class PuPuApplicationProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // If context is null, the cast throws instead of storing null. Returning true tells
        // Android that the provider loaded successfully.
        PuPuApplication.pupuApplicationContext = context?.applicationContext as Application
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

}
