package app.feature

import android.app.Application

/**
 * The last step of AppInitializer: the app's optional features. This app turns none on here;
 * a feature that needs the Application at start adds its set-up to [initialize].
 */
object FeatureInitializer {
    fun initialize(application: Application) {
    }
}
