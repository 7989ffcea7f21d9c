/*
 * Static helpers that read app and device facts through the object returned by
 * PuPuBaseApplication.getApplication() or through a passed Context: package version and label,
 * process name and state, screen configuration, and a device identifier. The identifier is cached
 * in sDeviceId and loaded from a private preferences file on first use. If none is stored, it is
 * built by hashing the Android ID with brand and model, else the Wi-Fi MAC address, else a random
 * UUID, then written back so later launches reuse it. getDeviceInfo bundles that identifier with
 * build and network facts. Most lookups swallow failures and return an empty string, null, zero or
 * false instead of throwing.
 */
package com.prinevo.adk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prinevo.adk.PuPuBaseApplication;
import com.prinevo.adk.bean.DeviceInfo;
import com.prinevo.adkx.http.ApmConfig;
import com.prinevo.adkx.util.AppUtils;

import j2.e_2;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * APP常用操作工具
 */

public class AppTools {

    /**
     * Throws so the class stays a static-only holder even if the constructor is reached through
     * reflection.
     */
    private AppTools() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * File name and key that together locate the persisted device ID; getDeviceId reads this pair
     * and writeToSpFile writes it.
     */
    protected static final String PREFS_FILE_DEVICE_ID = "PS_DEVICE_DATA";
    protected static final String PREFS_KEY_DEVICE_ID = "device_id";
    /**
     * Process-wide cache of the device ID; an empty value means not loaded yet, which sends
     * getDeviceId to storage.
     */
    private static String sDeviceId = "";

    /**
     * 重新创建新的设备ID，并存入本地
     */
    private static String createNewDeviceId(){
        // Source order is the Android ID plus brand and model when the Android ID is non-empty,
        // otherwise the MAC address if one was found.
        StringBuffer sb = new StringBuffer();
        String  androidId = getAndroidId();
        if (!TextUtils.isEmpty(androidId))
        {
            sb.append(androidId);
            sb.append(android.os.Build.BRAND);
            sb.append(android.os.Build.MODEL);
        }else {
            String macAddr= getMacAddress();
            if(!TextUtils.isEmpty(macAddr)){
                sb.append(macAddr);
            }
        }
        // A random UUID is used only when both sources gave nothing, so that ID cannot be rebuilt
        // if the stored copy is lost.
        if(TextUtils.isEmpty(sb.toString())) {
            sb.append(UUID.randomUUID().toString());
        }
        // All three kinds of source go through the same StringUtil.getMD5 call, so what is stored
        // and returned is its output, not the raw source.
        String  deviceId =  StringUtil.getMD5(sb.toString());
        //将设备ID写入存储
        writeToSpFile(deviceId);
        return deviceId;

    }

    /**
     * 获取设备的AndroidID
     */
    public static String getAndroidId()
    {
        // Any exception, a null or empty value, or the one excluded value yields an empty string,
        // which createNewDeviceId treats as no Android ID and answers by trying the MAC address.
        try {
            String androidid = Settings.System.getString(PuPuBaseApplication.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidid)&&!"9774d56d682e549c".equals(androidid))
            {
                return androidid;
            }
        } catch (Exception e){
        }
        return "";
    }

    /**
     * 获取APP名称
     */
    public static String getAppName() {
        // Looks up this package's own PackageInfo, takes the label resource id from its
        // application info and loads that string; null comes back when the package lookup throws
        // NameNotFoundException.
        Context context = PuPuBaseApplication.getApplication();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * alias of
     * {@code Resources.getColor(id)}
     * {@link android.content.res.Resources#getColor(int)}
     */
    public static int getColor(int id) {
        return PuPuBaseApplication.getApplication().getResources().getColor(id);
    }



    /**
     * 获取户端唯一标识
     */
    public static synchronized String getDeviceId() {
        // Fast path: once the cache holds a value, storage is not read again. The method is
        // synchronized on the class, so two first callers cannot both generate and store different
        // IDs.
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }

        try {
            if (TextUtils.isEmpty(sDeviceId)) {
                // A null or empty stored value means no ID was persisted, so a new one is
                // generated, which also writes it to the same file and key.
                SharedPreferences sp = PuPuBaseApplication.getApplication().getSharedPreferences(PREFS_FILE_DEVICE_ID, Context.MODE_PRIVATE);
                sDeviceId = sp.getString(PREFS_KEY_DEVICE_ID, null);
                if (TextUtils.isEmpty(sDeviceId)) {
                    if (TextUtils.isEmpty(sDeviceId)) {
                        //生成设备ID
                        sDeviceId = createNewDeviceId();
                    } else {
                        //将设备ID写入存储
                        writeToSpFile(sDeviceId);
                    }
                }
            }
        } catch (Exception e) {
            //生成设备ID
            sDeviceId=createNewDeviceId();
        }
        // Guarantees a non-null return; an empty result also leaves the cache unset, so the next
        // call tries the load again.
        if (sDeviceId==null){
            sDeviceId="";
        }
        LogCat.d("DeviceId---->" + sDeviceId);
        return sDeviceId;
    }

    /**
     * 获取设备信息对象
     */
    public static DeviceInfo getDeviceInfo(){
        // An ID held by ApmConfig.INSTANCE takes priority, and the locally persisted ID fills in
        // only when that value is null; an empty string from ApmConfig is kept as is.
        DeviceInfo info=new DeviceInfo();
        String deviceId = ApmConfig.INSTANCE.getSDeviceId();
        info.setDeviceId(deviceId==null?getDeviceId():deviceId);
        info.setDeviceModel(android.os.Build.MODEL);
        info.setDeviceManufacturer(android.os.Build.MANUFACTURER);
        info.setOsVersion(android.os.Build.VERSION.RELEASE);
        info.setNetwork(NetworkStatusMonitor.getInstance().getNetworkTypeName());
        info.setAppVersion(getVersionName());
        info.setPlatform("android");
        return info;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        // Starts empty so the no-wlan0 case and every caught failure end in an empty string.
        String macAddress= "";
        try {
            // Below API 23 the Wi-Fi manager's connection info supplies the address; from API 23
            // on, the network interfaces are scanned instead.
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) PuPuBaseApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = null;
                if (wifiManager != null) {
                    wifiInfo = wifiManager.getConnectionInfo();
                    macAddress = wifiInfo.getMacAddress();
                }
            } else {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface named wlan0, compared case-insensitively, is read; if it
                    // reports no hardware address, the method returns empty at once.
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF keeps negative bytes in 00..ff, and the hex digits are
                        // not zero-padded: bytes 0x0A, 0x1B give "a:1b:" before the trailing colon
                        // is removed, ending as "a:1b".
                        res1.append(Integer.toHexString(b & 0xFF) + ":");
                    }
                    // Drops the trailing colon; the guard covers an empty address array.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    macAddress = res1.toString();
                }
            }
            // Four fixed addresses are treated as no address and yield an empty string; the match
            // is exact, so an entry with a one-digit first byte matches the unpadded form built
            // above.
            if("02:00:00:00:00:02".equals(macAddress)
                    ||"02:00:00:00:00:00".equals(macAddress)
                    ||"00:00:00:00:00:00".equals(macAddress)
                    ||"0:90:4c:11:22:33".equals(macAddress)) {
                return "";
            }
            return macAddress;
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 根据Pid取进程名称
     */
    public static String getProcessName(Context context, int pid) {
        // Scans the running-process list for the entry whose pid matches; null comes back when the
        // list is null or nothing matches.
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager
                .getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return null;
        }
        for (RunningAppProcessInfo appProcess : runningAppProcessInfoList) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * 获取资源组表中审定的ID
     *
     * @param arrayId 资源组ID
     */
    public static int[] getResourseIds(Context context, int arrayId) {
        // Each entry of the typed array is resolved to its resource id, with 0 for entries that
        // are not references.
        TypedArray ar = context.getResources().obtainTypedArray(arrayId);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        // Recycling has to follow the loop, because a recycled TypedArray must not be read again.
        ar.recycle();
        return resIds;
    }

    /**
     * 获得屏幕方向
     */
    public static int getScreenOrientation(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        return cfg.orientation;
    }

    /**
     * Get version code.
     */
    public static int getVersionCode() {
        Context context = PuPuBaseApplication.getApplication();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 doubles as the failure value when the package lookup throws.
        return 0;
    }

    /**
     * Get version name.
     */
    public static String getVersionName() {
        Context context = PuPuBaseApplication.getApplication();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // null on failure, which getDeviceInfo then stores as the app version unchanged.
        return null;
    }

    /**
     * 安卓端更新
     */
    public static void installAPk(Context context, File file) {
        // A null file is ignored and no install screen is started.
        if (file == null) {
            return;
        }
        try {
            // Sets the file's permission bits to 644 through a chmod child process that is started
            // but not awaited; an IOException from starting it is ignored, so the install intent
            // is still sent.
            String[] command = {"chmod", "644", file.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException e) {
        }
        context.startActivity(AppUtils.INSTANCE.getInstallApkIntent(context, file));
    }

    /**
     * App是否存活
     *
     * @param context     上下文
     * @param processName 进程名
     * @return <p>{@code true}: 是<br>{@code false}: 否</p>
     */
    public static boolean isAppAlive(@NonNull final Context context, @NonNull final String processName) {
        // Returns true on the first running process whose name equals processName exactly,
        // otherwise false; e_2.e is called with a message in both outcomes.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).processName.equals(processName)) {
                e_2.e("NotificationLaunch", String.format("the %s is running, isAppAlive return true", processName));
                return true;
            }
        }
        e_2.e("NotificationLaunch", String.format("the %s is not running, isAppAlive return false", processName));
        return false;
    }

    /**
     * 检查组件是否存在
     *
     * @param context   上下文
     * @param className 组件类名
     * @param tag       标识：[service activity receiver]
     * @return boolean
     */
    public static boolean isComponentExists(Context context, String className, String tag) {
        // flag becomes true only after the PackageManager lookup for the given tag returns without
        // throwing. An unknown tag returns false before any lookup, and a missing component is
        // caught as NameNotFoundException and logged.
        boolean flag = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // The component is looked up only inside this app's own package.
            ComponentName componentName = new ComponentName(packageName, className);
            try {
                if (tag.equals("service")) {
                    packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
                } else if (tag.equals("activity")) {
                    packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                } else if (tag.equals("receiver")) {
                    packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
                } else {
                    return flag;
                }
                flag = true;
            } catch (PackageManager.NameNotFoundException e) {
                LogCat.e("component:" + className + " not found!");
            }
        } else {
            LogCat.e("Get component info failed: context null");
        }
        return flag;
    }

    /**
     * Tells whether or not this process is the main process.
     */
    public static boolean isMainProcess(Context context) {
        String mainProcessPackageName = context.getPackageName();
        boolean isMainProcess = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mainProcessPackageName, 0);
            String mainProcessName = packageInfo.applicationInfo.processName;
            int myPid =  android.os.Process.myPid();
            String myProcessName = getProcessName(context, myPid);
            // Compares the application's declared process name with the name found for this pid,
            // ignoring case; an empty declared name or any Throwable leaves the result false.
            if (!mainProcessName.equals("") && mainProcessName.equalsIgnoreCase(myProcessName)) {
                isMainProcess = true;
            }
        } catch (Throwable e) {
            ////NoOp
        }
        return isMainProcess;
    }

    /**
     * 应用是否在前台
     */
    public static boolean isRunningForeground(Context context) {
        // A null context, a missing service, or a null or empty process list all give false.
        if (context == null) return false;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        boolean isAppRunningForeground = false;
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
                .getRunningAppProcesses();
        if (appProcessList == null || appProcessList.isEmpty()) {
            return false;
        }
        String appPackageName = context.getPackageName();
        // Only a process named exactly like the package counts, and its importance must equal
        // IMPORTANCE_FOREGROUND, so a secondary process such as "pkg:remote" is ignored even in
        // the foreground.
        for (ActivityManager.RunningAppProcessInfo process : appProcessList) {
            if (process.processName.equals(appPackageName)
                    && (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                isAppRunningForeground = true;
                break;
            }
        }
        return isAppRunningForeground;
    }

    /**
     * 判断手机当前是否为横竖屏
     *
     * @return 如果是横屏，返回true，否则反之
     */
    public static boolean isScreenLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE;
    }


    /**
     * 是否为平板
     */
    public static boolean isTablet() {
        // Masks the size bits out of screenLayout; the size constants grow with screen size, so
        // ">= LARGE" accepts both LARGE and XLARGE.
        return (PuPuBaseApplication.getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void makingACall(final String phone, final Context context) {
        // Only the confirm callback is passed, so the cancel button invokes no callback here.
        // Confirming starts ACTION_CALL directly, which needs the CALL_PHONE permission on
        // Android.
        DialogUtil.safeShow(DialogUtil.buildConfirmCancelableDialog(context, "确定拨打电话：" + phone + " ？", new DialogUtil.ClickCallback() {
            @Override
            public void onClick(@NonNull Dialog dialog, @NonNull DialogUtil.DialogAction action) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        }));

    }

    private static void writeToSpFile(String deviceId) {
        try {
            SharedPreferences sp = PuPuBaseApplication.getApplication().getSharedPreferences(PREFS_FILE_DEVICE_ID, Context.MODE_PRIVATE);
            // apply() writes asynchronously and any exception is swallowed, so callers keep and
            // return their in-memory ID even if persisting it fails.
            sp.edit().putString(PREFS_KEY_DEVICE_ID, deviceId).apply();
        } catch (Exception e) {
            //nothing
        }
    }
}
