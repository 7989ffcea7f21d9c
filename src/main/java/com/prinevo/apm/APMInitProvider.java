/*
 * ContentProvider that stores the application context in the static appContext field when the
 * provider is created. Android creates providers before Application.onCreate runs, so the field is
 * set early in startup. Every data method does nothing: delete and update return 0, and getType,
 * insert and query return null.
 */
package com.prinevo.apm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class APMInitProvider extends ContentProvider {
    public static Context appContext;

    public APMInitProvider() {
    }

    @Override
    public boolean onCreate() {
        // Stores the application context rather than the provider's own context, so the static
        // field is not bound to the provider.
        APMInitProvider.appContext = getContext().getApplicationContext();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
