/*
 * Bound service that downloads an APK through RxDownload and reports progress to a caller-supplied
 * listener, optionally mirrored in a single updatable notification. Clients bind, get the instance
 * from DownloadBinder and call downloadApk; each call stops any running download before starting a
 * new one. On success, the stored file for the URL is handed to the listener and the notification
 * becomes a tap-to-install prompt built by installIntent. On failure, the error is reported to
 * CrashReport, notifications are cleared and the message depends on remaining internal storage.
 */
package com.prinevo.adk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.prinevo.adkx.util.StorageUtils;
import com.prinevo.adkx.R;
import com.tencent.bugly.crashreport.CrashReport;

import rxdownload.RxDownload;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Locale;

public class DownloadService extends Service {
  /**
   * onProgress, onFail and onComplete run on the main thread; onProgress receives the same
   * percentage that drives the notification bar.
   */
  public interface DownloadListener {
    void onPrepare();
    void onComplete(File file);
    void onFail(String msg);
    void onProgress(long progress);
  }

  /**
   * Returned by onBind, so clients call methods directly on this service instance, which works
   * only within the same process.
   */
  public class DownloadBinder extends Binder {
    public DownloadService getService() {
      return DownloadService.this;
    }
  }

  private static final String CHANNEL_ID = "CHANNEL_PUPU";
  private static final String CHANNEL_NAME = "小橙应用更新";
  /**
   * One id is reused for every update, so each notify replaces the previous notification.
   */
  private static final int NOTIFY_ID = 1024;
  private NotificationCompat.Builder mBuilder;
  private RxDownload mRxDownload;
  private NotificationManager mNotificationManager;
  /**
   * Holds the active download subscription so that a new download or onPause can cancel it.
   */
  private Disposable mDisposable;
  private final DownloadBinder binder = new DownloadBinder();
  @Override
  public void onDestroy() {
    // Stops the download and clears notifications before the manager reference is dropped.
    onPause();
    mNotificationManager = null;
    super.onDestroy();
  }

  public void downloadApk(final String url, final DownloadListener listener) {
    downloadApk(url, true, listener);
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Updates the notification only when a builder exists from an earlier setNotification, then
   * stops the service.
   */
  private void completeError(String msg) {
    if (mBuilder != null) {
      mBuilder.setContentTitle("新版本下载失败").setContentText(msg);
      Notification notification = mBuilder.build();
      notification.flags = Notification.FLAG_AUTO_CANCEL;
      mNotificationManager.notify(NOTIFY_ID, notification);
    }
    stopSelf();
  }

  /**
   * Each step checks for null or an already disposed subscription, so repeated calls do nothing
   * further.
   */
  public void onPause() {
    if (mRxDownload != null) {
      mRxDownload.stop();
      mRxDownload = null;
    }
    if (mDisposable != null && !mDisposable.isDisposed()) {
      mDisposable.dispose();
    }
    if (mNotificationManager != null) {
      mNotificationManager.cancelAll();
    }
  }

  private Intent installIntent(String localPath) {
    try {
      Intent installIntent;
      File file = new File(localPath);
      // The authority is the package name plus ".fileProvider" and must match the FileProvider
      // declared for the app.
      String filePrivoderPath = getApplicationContext().getPackageName() + ".fileProvider";
      Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), filePrivoderPath, file);
      installIntent = new Intent(Intent.ACTION_VIEW);
      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // From API 24, file URIs cannot be exposed to other apps, so a content URI with a read grant
      // is used; older versions get a plain file URI. Any exception yields null.
      if (Build.VERSION.SDK_INT >= 24) {
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        fileUri = Uri.fromFile(file);
      }
      installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
      return installIntent;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void unbindService(ServiceConnection conn) {
    super.unbindService(conn);
    // This also clears the builder, so later notification updates depend on setNotification
    // running again.
    mNotificationManager.cancelAll();
    mNotificationManager = null;
    mBuilder = null;
  }

  private void setNotification() {
    if (mNotificationManager == null) {
      mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    // Notification channels exist only from Android O; low importance and disabled vibration keep
    // frequent progress updates quiet.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel channel =
              new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
      channel.enableVibration(false);
      channel.setVibrationPattern(new long[] { 0 });
      mNotificationManager.createNotificationChannel(channel);
    }
    // The builder kept in mBuilder is reused by every progress, error and completion update.
    mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("开始下载")
            .setContentText("正在创建连接")
            .setSmallIcon(R.drawable.ic_pupu_bird)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
            .setOngoing(true)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis());
    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
  }

  public void downloadApk(final String url, final boolean useNotification, final DownloadListener listener) {
    // A null or empty URL ends the service through completeError without calling the listener.
    if (TextUtils.isEmpty(url)) {
      completeError("URL不能为空");
      return;
    }
    if (useNotification) {
      setNotification();
    }
    // The earlier download and its subscription are stopped first, so only one download runs at a
    // time.
    if (mRxDownload != null) {
      mRxDownload.stop();
    }
    if (mDisposable != null && !mDisposable.isDisposed()) {
      mDisposable.dispose();
    }
    mRxDownload = RxDownload.with(this);
    // Download work runs on the io scheduler and results arrive on the main thread; onPrepare
    // fires when the subscription starts, before any progress.
    mDisposable = mRxDownload.download(url).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> {
              listener.onPrepare();
            }).subscribe(progress -> {
      // Example: a progress of 42 shows the text "42%" and a bar at 42 of 100. setOnlyAlertOnce
      // keeps repeated updates from alerting again.
      listener.onProgress(progress.getProgress());
      if (useNotification) {
        mBuilder.setContentTitle("主子，小橙正在努力下载新版本").setContentText(
                String.format(Locale.CHINESE, "%d%%", progress.getProgress())).setProgress(100, (int) progress.getProgress(), false).setSmallIcon(R.drawable.ic_pupu_bird).setWhen(
                System.currentTimeMillis()).setOnlyAlertOnce(true).setVibrate(new long[] { 0 });
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFY_ID, notification);
      }
    }, throwable -> {
      if (mNotificationManager != null) {
        mNotificationManager.cancelAll();
      }
      CrashReport.postCatchedException(throwable);
      // The threshold is 1024*1024*15 = 15,728,640, in the units returned by
      // getRemainInternalStorageSize. Below it the listener gets the out-of-space message;
      // otherwise it gets the generic retry message.
      if (StorageUtils.INSTANCE.getRemainInternalStorageSize() < 1024 * 1024 * 15) {
        listener.onFail("下载失败，空间不足");
      } else {
        listener.onFail("下载失败，请稍后重试");
      }
    }, () -> {
      if (mNotificationManager != null) {
        mNotificationManager.cancelAll();
      }
      // Files are looked up again by URL after completion; only the first is used, and an empty
      // result counts as a failure.
      File[] files = RxDownload.with(getApplicationContext()).getFiles(url);
      if (files != null && files.length > 0) {
        File file = files[0];
        listener.onComplete(file);
        if (useNotification) {
          Intent intent = installIntent(file.getAbsolutePath());
          // FLAG_UPDATE_CURRENT replaces any earlier pending intent with request code 0, and
          // FLAG_IMMUTABLE is required on recent Android versions.
          PendingIntent activity =
                  PendingIntent.getActivity(getApplicationContext(), 0, intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          // Progress (0, 0) removes the bar. DEFAULT_ALL gives the completion notice default
          // sound, vibration and lights, and auto-cancel removes it when tapped.
          mBuilder.setProgress(0, 0, false)
                  .setContentIntent(activity)
                  .setContentTitle("主子，新版已经准备好!")
                  .setContentText("点我开始安装吧！")
                  .setSmallIcon(R.drawable.ic_pupu_bird)
                  .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                                             R.mipmap.ic_launcher))
                  .setDefaults(NotificationCompat.DEFAULT_ALL);
          Notification notification = mBuilder.build();
          notification.flags = Notification.FLAG_AUTO_CANCEL;
          mNotificationManager.notify(NOTIFY_ID, notification);
        }
      } else {
        listener.onFail("下载失败，请稍后重试");
      }
    });
  }
}
