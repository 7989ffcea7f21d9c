/*
 * Keeps a started, sticky Android service in the foreground with a notification while tracking is
 * on. startTracking stores the title and, when called from an Activity, that Activity's class in
 * static fields, then starts the service; onCreate reads those fields to build the notification,
 * so they must be set before the service is created. Calling startTracking again while the service
 * runs only reaches onStartCommand, so the notification keeps its first title. stopTracking stops
 * the service and onDestroy removes the notification; exceptions from starting, stopping and
 * showing are swallowed.
 */
package com.prinevo.plugins.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.garrania.ResourceIds;

public class LocationTrackingService extends Service {

    private static Class<?> activityClass;
    private static String contentTitle;

    private void showForegroundNotification() {
        // The package name doubles as the notification channel id that the builder below must
        // match.
        final String id = getPackageName();
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, "COURIER_CHANNEL", NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (service != null) service.createNotificationChannel(channel);
        }

        Intent intentDefault;
        // After a sticky restart in a new process the static fields are null again, so the tap
        // opens the app's launch intent instead of the stored Activity.
        if (activityClass == null) intentDefault = getPackageManager().getLaunchIntentForPackage(getPackageName());
        else intentDefault = new Intent(this, activityClass);


        Notification notification = new NotificationCompat.Builder(this, id)
                .setContentIntent(PendingIntent.getActivity(this, 0, intentDefault, PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        getApplicationInfo().icon))
                .setContentTitle(TextUtils.isEmpty(contentTitle) ? "--" : contentTitle)
                .setTicker("定位服务正在运行中")
                .setSmallIcon(ResourceIds.resourceId)
                .setContentText("定位服务正在运行中")
                .setWhen(System.currentTimeMillis()).build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(110, notification);
    }

    public static void startTracking(@NonNull Context context, String title) {
        // A null or empty title starts nothing and leaves the earlier static values as they were.
        if (TextUtils.isEmpty(title)) return;
        contentTitle = title;
        // A non-Activity context keeps whatever Activity class an earlier call stored.
        if (context instanceof Activity) {
            activityClass = context.getClass();
        }
        try {
            // Failures such as the IllegalStateException newer Android throws for background
            // starts are dropped, so the caller gets no signal.
            context.getApplicationContext().startService(new Intent(context.getApplicationContext(), LocationTrackingService.class));
        } catch (Exception ignore) {
        }
    }

    public static void stopTracking(@NonNull Context context) {
        try {
            context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), LocationTrackingService.class));
        } catch (Exception ignore) {
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            showForegroundNotification();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Passing true also removes the notification shown in onCreate.
            stopForeground(true);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
