/*
 * Starts the Flutter screen, connects the ongoing-notification helper to its engine, and passes
 * the action of the launching intent and of each later intent to that helper.
 */
package com.prinevo.assitantx.supplier

import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import app.notification.OngoingNotificationHelper

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which is where FlutterActivity attaches its engine.
        OngoingNotificationHelper.setup(flutterEngine, applicationContext)
        // Handle cold start intent
        intent.action?.let { OngoingNotificationHelper.handleAction(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handle warm start intent
        intent.action?.let { OngoingNotificationHelper.handleAction(it) }
    }
}
