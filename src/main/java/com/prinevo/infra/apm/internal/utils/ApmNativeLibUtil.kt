/*
 * Builds a JSON report of the native library folders that sit beside the app's nativeLibraryDir.
 * getNativeLibInfo lists the parent of that directory and records each child's name. For each
 * child that can be listed, it also records the name and byte length of every entry inside.
 * getNativeLibInfoSafely wraps this and turns any Throwable into a one-field JSON object holding
 * the message and stack trace.
 */
package com.prinevo.infra.apm.internal.utils

import android.content.Context
import android.util.Log
import org.json.JSONObject

import java.io.File

internal object ApmNativeLibUtil {

    @JvmStatic
    private fun getNativeLibInfo(context: Context): String? {
        val nativeLibPath = context.applicationInfo.nativeLibraryDir
        // A null nativeLibraryDir yields null rather than JSON.
        return if (nativeLibPath != null) {
            val nativeLibInfo = NativeLibInfo(nativeLibPath)
            val libPath = File(nativeLibPath).parentFile
            if (libPath != null) {
                // If the parent cannot be listed, libInfos is never assigned and only the path is
                // serialized.
                libPath.listFiles()?.run {
                    val libInfos = ArrayList<LibInfo>(this.size)
                    nativeLibInfo.libInfos = libInfos
                    forEach { libFileParent ->
                        val files = libFileParent.listFiles()
                        // listFiles returns null for plain files and for unreadable folders, so
                        // such entries are kept by name with a null file list.
                        if (files == null) {
                            libInfos.add(
                                LibInfo(
                                    libFileParent.name,
                                    null
                                )
                            )
                        } else {
                            val libFiles = ArrayList<LibFile>(files.size)
                            val libInfo = LibInfo(
                                libFileParent.name,
                                libFiles
                            )
                            libInfos.add(libInfo)
                            files.forEach { libFile ->
                                libFiles.add(
                                    LibFile(
                                        libFile.name,
                                        libFile.length()
                                    )
                                )
                            }
                        }
                    }
                }
            }
            JsonUtil.toJson(nativeLibInfo)
        } else {
            null
        }
    }

    @JvmStatic
    fun getNativeLibInfoSafely(context: Context): String? {
        return try {
            getNativeLibInfo(context)
        } catch (e: Throwable) {
            "{\"get_native_lib_info_error\": ${JSONObject.quote("${e.message}\n${Log.getStackTraceString(e)}")}}"
        }
    }
}
