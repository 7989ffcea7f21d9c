/*
 * Turns a route action string and its string arguments into an effect on the current Activity. One
 * action starts or stops the location-tracking service, "login_success" is accepted with no
 * effect, and any other action is opened as an ACTION_VIEW intent on that URI. An activity has to
 * be set through setActivity first; until then route does nothing and reports NO_ACTIVITY.
 */
package app.garrania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.prinevo.plugins.service.LocationTrackingService;

import io.flutter.plugin.common.MethodChannel;

/**
 * Handles parsing and launching URLs on the Android platform.
 *
 * 这个类提供了处理路由选择的逻辑
 */
class RouteHandler {

    /**
     * OK means the action was handled or dispatched; it does not confirm that a target activity
     * opened.
     */
    enum RouteResult {
        OK,
        NO_ACTIVITY
    }

    private final Context context;
    @Nullable
    private Activity activity;

    RouteHandler(Context context, @Nullable Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public Context getContext() {
        return context;
    }

    RouteHandler.RouteResult route(MethodChannel knightChannel, String action, Bundle arguments) {
        if (activity == null) {
            return RouteHandler.RouteResult.NO_ACTIVITY;
        }
        switch (action) {
            case "foreground_service":
                // "start" arrives as a string, and parseBoolean is true only for "true" in any
                // case, so a missing or other value stops tracking.
                boolean start = Boolean.parseBoolean(arguments.getString("start"));
                String content = arguments.getString("title");
                if (start) {
                    LocationTrackingService.startTracking(activity, content);
                } else {
                    LocationTrackingService.stopTracking(activity);
                }
                break;
            case "login_success":
                // nothing to do
                break;
            default:
                // Every other action is treated as a URI, and the arguments are copied in as
                // string extras; Android's startActivity throws ActivityNotFoundException when
                // nothing handles the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(action));
                intent.putExtras(arguments);
                activity.startActivity(intent);
                break;
        }

        return RouteHandler.RouteResult.OK;
    }

    void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }
}
