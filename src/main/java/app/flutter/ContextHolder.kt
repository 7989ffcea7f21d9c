package app.flutter

import android.app.Activity
import android.content.Context

/** The plugin's current application context and activity; either is null while detached. */
class ContextHolder(var context: Context?, var activity: Activity?)
