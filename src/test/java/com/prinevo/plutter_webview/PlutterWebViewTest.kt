/*
 * Checks three Android-side parts of the web view plugin. The service-worker controller channel
 * must answer when called through the engine of a started MainActivity. RequestPermissionHandler
 * must run an action once the permission is held or granted. The FileProvider must serve files
 * only under its configured paths.
 */
package com.prinevo.plutter_webview

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.FileProvider
import com.prinevo.assitantx.supplier.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Dart
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlutterWebViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun serviceWorkerControllerAnswers() {
        // Launching MainActivity with the launcher intent gives an engine whose plugins are
        // attached, so the channel calls reach real handlers.
        val dart = Robolectric.buildActivity(MainActivity::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName))
            .setup().get().flutterEngine!!.let { Dart(it) }
        val channel = "com.prinevo/plutter_webview_android_serviceworkercontroller"
        // Getters answer with defaults, the setter answers with true, and an unknown method
        // answers with notImplemented.
        assertEquals(listOf("success false", "success null", "success true", "notImplemented"),
            listOf("getAllowFileAccess", "getCacheMode", "setCacheMode", "unregister").map { dart.invoke(channel, it).toString() })
    }

    @Test
    fun permissionActionRunsWhenHeldOrAfterTheGrant() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var runs = 0
        // Without the permission the action does not run; a request with code 7 goes out instead.
        RequestPermissionHandler.checkAndRun(activity, CAMERA, 7) { runs++ }
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
        // A separate handler instance receives the result, so the pending action must be kept
        // outside any one instance.
        val handler = object : RequestPermissionHandler() {}
        handler.onRequestPermissionsResult(7, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        assertEquals(0, runs)
        handler.onRequestPermissionsResult(7, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        // A second grant does not run the action again, so the pending action is used only once.
        handler.onRequestPermissionsResult(7, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        assertEquals(1, runs)
        // Once the permission is held, checkAndRun runs the action at once.
        shadowOf(context).grantPermissions(CAMERA)
        RequestPermissionHandler.checkAndRun(activity, CAMERA, 7) { runs++ }
        assertEquals(2, runs)
    }

    @Test
    fun fileProviderServesFilesUnderItsPaths() {
        val authority = "com.prinevo.assitantx.supplier.plutter_webview.fileprovider"
        val file = File(context.cacheDir, "photo.txt").apply { writeText("picture") }
        val uri = FileProvider.getUriForFile(context, authority, file)
        assertEquals("picture", context.contentResolver.openInputStream(uri)!!.reader().readText())
        // filesDir lies outside the provider's paths, so getUriForFile is expected to throw.
        assertThrows(IllegalArgumentException::class.java) { FileProvider.getUriForFile(context, authority, File(context.filesDir, "x")) }
    }
}
