/*
 * Runs an action at once when a permission is already granted; otherwise it queues the action
 * under its request code and asks the user. When a granted result arrives, the actions queued for
 * that code run and the queue is emptied. The queue is a static map shared by all instances, so
 * any subclass instance that receives the result drains actions queued from any Activity.
 */
package com.prinevo.plutter_webview;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RequestPermissionHandler implements ActivityCompat.OnRequestPermissionsResultCallback {
  private static Map<Integer, List<Runnable>> actionDictionary = new HashMap<>();

  public static void checkAndRun(Activity activity, String permission, int requestCode, Runnable action) {
    int permissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      if (actionDictionary.containsKey(requestCode)) {
        actionDictionary.get(requestCode).add(action);
      } else {
        // mutable list, so later actions for the same request code can be added
        actionDictionary.put(requestCode, new ArrayList<>(Arrays.asList(action)));
      }
      // Each queued call issues a new request, even while one for the same code is pending.
      ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    } else {
      action.run();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only the first grant result is checked; on denial the actions stay queued and run on a later
    // grant for that code.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      List<Runnable> actions = actionDictionary.get(requestCode);
      if (actions != null) {
        for (Runnable action : actions) {
          action.run();
        }
        // Clearing keeps them from running again, and the empty list stays in the map for the next
        // checkAndRun to reuse.
        actions.clear();
      }
    }
  }
}
