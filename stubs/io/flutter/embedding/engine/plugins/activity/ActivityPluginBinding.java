// Stand-in for the Flutter embedding (io.flutter, not served by any registry): what an ActivityAware
// plugin gets of its Activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
