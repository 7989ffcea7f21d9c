/*
 * Runs a network diagnosis: a series of curl requests followed by traceroutes, with a condensed
 * log and a progress button that advances as each step ends. onCreate builds the request list from
 * a legacy serializable urlMap extra, else from a parcelable config list, else from built-in
 * defaults; only the non-legacy path fills the traceroute list. The detect button starts one
 * background thread that runs the curl checks and then the traceroutes. Curl steps report their
 * running count, and each traceroute success or failure reports the current progress plus one, so
 * a run ends when progress reaches the sum of both list sizes. Log and progress updates are sent
 * to the UI thread. onDestroy sets a volatile flag that stops both loops before their next item. A
 * ViewModel saves the log as an image.
 */
package com.prinevo.libcurl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.prinevo.libcurl.bean.NetDetectConfig;
import com.prinevo.plutter_network.dns.HttpDnsServer;
import com.prinevo.plutter_network.dns.HttpDnsServers;
import com.prinevo.traceroute.TraceRoute;
import com.prinevo.traceroute.TraceRouteCallback;
import com.prinevo.traceroute.TraceRouteResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.curl.CurlDetectViewModel;
import app.curl.DetectCallback;
import com.prinevo.assitantx.supplier.R;

public class CurlAutoDetectActivity extends AppCompatActivity {
    static final String TAG = "CurlAutoDetectActivity";

    /**
     * Optional listener from the intent. It is told when detection resets, at each progress step
     * with the done count, and at the end with the whole log text.
     */
    private DetectCallback detectCallback;
    private String storeId;
    private String appVersion;
    private String userAgent;
    private String versionName;
    /**
     * Written on the UI thread in onDestroy and read by the worker loops, so it is volatile to
     * make the write visible there.
     */
    private volatile boolean cancelled = false;

    private CurlDetectViewModel viewModel;
    /**
     * Set in startDetection and cleared only in onDetectFinished. While it is true, further detect
     * clicks are ignored.
     */
    private boolean running = false;
    /**
     * Starts empty rather than null, so startDetection can take sizes before onCreate assigns a
     * list.
     */
    private List<NetDetectConfig> netConfigs = Collections.emptyList();
    /**
     * Stays empty on the legacy urlMap path, so such runs do curl checks only.
     */
    private List<NetDetectConfig> traceRouteConfigs = Collections.emptyList();
    private ProgressButton progressButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView saveButton;
    private ScrollView logScroll;
    private TextView logView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // white status bar
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // dark status bar icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curl_auto_detect);
        // The ViewModel is scoped to this activity. Its saving and saveResult observers follow the
        // activity lifecycle.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(CurlDetectViewModel.class);
        viewModel.saving.observe(this, this::onSavingChanged);
        viewModel.saveResult.observe(this, this::onSavedChanged);

        // 初始化
        logView = findViewById(R.id.resultText);
        saveButton = findViewById(R.id.saveButton);
        progressBar = findViewById(R.id.progressBar);
        progressButton = findViewById(R.id.progressButton);
        statusText = findViewById(R.id.statusText);
        logScroll = findViewById(R.id.scrollView);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // 点击保存按钮
        saveButton.setOnClickListener(this::onSaveClick);
        // 点击诊断按钮
        progressButton.setOnClickListener(this::onDetectClick);

        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        // 点击左箭头
        toolbar.setNavigationOnClickListener(this::onBackClick);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        storeId = getIntent().getStringExtra("ppStoreId");
        appVersion = getIntent().getStringExtra("ppVersion");
        userAgent = getIntent().getStringExtra("userAgent");
        versionName = getIntent().getStringExtra("curVersionName");
        List<NetDetectConfig> localNetDetectConfigs;

        // legacy input: map of url to header array
        HashMap<?, ?> urlMap;

        // Wrong-typed extras make the casts throw, and any throwable leaves urlMap null so the
        // config-list path runs. detectCallback is cast first, so it stays set when only the
        // urlMap cast fails.
        try {
            detectCallback = (DetectCallback) getIntent().getSerializableExtra("detectCallback");
            urlMap = (HashMap<?, ?>) getIntent().getSerializableExtra("urlMap");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            urlMap = null;
        }
        if (null != urlMap && !urlMap.isEmpty()) {
            localNetDetectConfigs = new ArrayList<>();
            Set<? extends Map.Entry<?, ?>> entrySet = urlMap.entrySet();
            for (Map.Entry<?, ?> network : entrySet) {
                // This cast is outside the try, so a non-String key throws ClassCastException
                // here.
                String url = (String) network.getKey();
                Object headersValue = network.getValue();
                List<String> headers = null;
                if (headersValue instanceof String[]) {
                    headers = Arrays.asList((String[]) headersValue);
                }
                localNetDetectConfigs.add(new NetDetectConfig(url, headers, null, null, false));
            }
            netConfigs = localNetDetectConfigs;
        } else {
            ArrayList<NetDetectConfig> arrayList = getIntent().getParcelableArrayListExtra(
                    "netDetectConfigs");
            if (null != arrayList && !arrayList.isEmpty()) {
                localNetDetectConfigs = new ArrayList<>();
                for (NetDetectConfig item : arrayList) {
                    // Null entries and entries reporting isInvalid are dropped. If every entry is
                    // dropped, both lists end empty and startDetection refuses to run, because the
                    // maximum is 0.
                    if (null != item && !item.isInvalid()) {
                        localNetDetectConfigs.add(item);
                    }
                }
            } else {
                // Used when the config-list extra is missing or empty.
                localNetDetectConfigs = createDefaultConfigs();
            }

            // Picks, in the same order, the configs whose shouldTraceRoute is true. Traceroutes
            // target their detect domains.
            List<NetDetectConfig> localTraceConfigs = new ArrayList<>();
            for (NetDetectConfig config : localNetDetectConfigs) {
                if (config.shouldTraceRoute()) {
                    localTraceConfigs.add(config);
                }
            }

            netConfigs = localNetDetectConfigs;
            traceRouteConfigs = localTraceConfigs;
        }

        // 切换UI状态
        resetDetection();
    }

    /**
     * Registered by resetDetection and unregistered in onDetectFinished and onDestroy. onUpdate
     * streams traceroute output into the log. onFailed and onSuccess each count one finished
     * traceroute.
     */
    private final TraceRouteCallback traceRouteCallback = new TraceRouteCallback() {
        public void onUpdate(@NonNull String update) {
            CurlAutoDetectActivity.appendLogFromCallback(CurlAutoDetectActivity.this, update);
        }

        public void onFailed(int code, @NonNull String msg) {
            if (TraceRoute.debug) {
                Log.e(TAG, "TraceRoute onFailed, code:" + code + ", reason:" + msg);
            }
            String fullMsg = msg + "\n\n";
            // Progress is read from the button at callback time. For example, after 7 curl checks
            // a failure posts its message with progress 8.
            CurlAutoDetectActivity.postLogFromCallback(CurlAutoDetectActivity.this, fullMsg,
                    CurlAutoDetectActivity.getProgressButton(CurlAutoDetectActivity.this).getProgress() + 1);
        }

        @Override
        public void onSuccess(@NonNull TraceRouteResult result) {
            if (TraceRoute.debug) {
                Log.d(TAG, "TraceRoute onSuccess");
            }
            CurlAutoDetectActivity.postLogFromCallback(CurlAutoDetectActivity.this, "\n",
                    CurlAutoDetectActivity.getProgressButton(CurlAutoDetectActivity.this).getProgress() + 1);
        }
    };

    private void onSaveClick(View v) {
        // Write permission is checked only on API 23 through 29; otherwise saving starts at once.
        // Request code 0xff is matched in onRequestPermissionsResult. The image is built from the
        // log text and the scroll view's current size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0xff);
        } else {
            viewModel.saveImage(this, logView.getText().toString(), logScroll.getWidth(), logScroll.getHeight());
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onDetectClick(View v) {
        startDetection(netConfigs, traceRouteConfigs);
    }

    private void onSavedChanged(Boolean result) {
        // Only a true result shows the saved toast. A false result changes nothing on screen.
        if (result) {
            Toast.makeText(getApplicationContext(), "已保存至相册", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSavingChanged(Boolean saving) {
        if (saving) {
            // The save button stays disabled until saving reports false, so a second save cannot
            // start while one is running.
            saveButton.setEnabled(false);
            Toast.makeText(getApplicationContext(), "正在保存中...", Toast.LENGTH_SHORT).show();
        } else {
            saveButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The loops check this before their next item, so a request already in flight still
        // completes. Removing the callback stops traceroute reports from reaching this screen.
        cancelled = true;
        TraceRoute.INSTANCE.setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (0xff == requestCode) {
            // Granting saves the image just as a click would. A denial that can no longer be
            // re-prompted (no rationale to show) opens this app's system settings page. Any other
            // denial only shows a failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.saveImage(this, logView.getText().toString(), logScroll.getWidth(), logScroll.getHeight());
            } else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                //用户选择了“不再询问”这个选项时需要自己弹窗提示在设置里申请
                Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                // Opening the settings page can fail on some devices, so the error is caught and
                // only printed.
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "权限申请失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Packs the extras onCreate reads, under the same keys. It never sets urlMap, so screens
     * started here always take the config-list path. A null list leaves its extra unset, which
     * makes onCreate use the defaults.
     */
    public static void start2(Activity context, String storeId, String version, String userAgent, String curVersionName,
                              ArrayList<NetDetectConfig> urlList, DetectCallback callback) {
        Intent intent = new Intent(context, CurlAutoDetectActivity.class);
        intent.putExtra("ppStoreId", storeId);
        intent.putExtra("ppVersion", version);
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("curVersionName", curVersionName);
        intent.putExtra("detectCallback", callback);
        if (urlList != null) {
            intent.putParcelableArrayListExtra("netDetectConfigs",  urlList);
        }
        context.startActivity(intent);
    }

    private void postLogAndProgress(final String log, int progress) {
        // Called from the worker thread during curl checks and from traceroute callbacks. On the
        // main thread it updates directly; from any other thread it queues the update on the UI
        // thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // MainThread
            appendLogAndProgress(log, progress);
        } else {
            runOnUiThread(() -> appendLogAndProgress(log, progress));
        }
    }

    /**
     * Builds seven configs: three resolve queries against the first HTTP-DNS server, one each
     * against the second and third, and two direct HTTPS requests.
     */
    private List<NetDetectConfig> createDefaultConfigs() {
        // The HTTP-DNS servers; where the setting adkx.httpdns.servers is given, its servers (as
        // HttpDnsServers reads them) take their places.
        String[] dns = {"http://203.0.113.10:8053", "http://203.0.113.11:8053", "http://203.0.113.12:8053"};
        // When the property is set, slot i takes server i modulo the server count. For example,
        // with two servers the slots become server 0, server 1, server 0. An empty server list
        // makes the modulo throw ArithmeticException.
        if (System.getProperty("adkx.httpdns.servers") != null) {
            List<HttpDnsServer> servers = HttpDnsServers.Companion.getServers();
            for (int i = 0; i < dns.length; i++) dns[i] = servers.get(i % servers.size()).getIp();
        }
        List<NetDetectConfig> configs = new ArrayList<>();
        configs.add(new NetDetectConfig(dns[0] + "/httpdns/resolve?domain=j1.store.example",
                null, "203.0.113.10:8053", "j1.store.example", Boolean.TRUE));
        configs.add(new NetDetectConfig(dns[0] + "/httpdns/resolve?domain=uc1.store.example",
                null, "203.0.113.10:8053", "uc1.store.example", Boolean.TRUE));
        configs.add(new NetDetectConfig(dns[0] + "/httpdns/resolve?domain=cauth.store.example",
                null, "203.0.113.10:8053", "cauth.store.example", Boolean.TRUE));
        configs.add(new NetDetectConfig(dns[1] + "/httpdns/resolve?domain=j1.store.example",
                null, "203.0.113.11:8053", "j1.store.example",  Boolean.FALSE));
        configs.add(new NetDetectConfig(dns[2] + "/httpdns/resolve?domain=j1.store.example",
                null, "203.0.113.12:8053", "j1.store.example",  Boolean.FALSE));
        configs.add(new NetDetectConfig("https://uc1.store.example",
                null, "203.0.113.13", "uc1.store.example",  Boolean.FALSE));
        configs.add(new NetDetectConfig("https://cauth.store.example",
                null, "203.0.113.13", "cauth.store.example",  Boolean.FALSE));
        return configs;
    }

    private void showTraceStart() {
        appendLog("开始traceroute...\n");
    }

    private void runCurlChecks(@NonNull List<NetDetectConfig> configs) {
        // Runs on the worker thread and blocks on one request per config. index starts at 1, so
        // the progress posted after each config equals the number of checks done.
        if (configs.size() > 0) {
            int index = 0;
            for (NetDetectConfig config : configs) {
                if (cancelled) {
                    break;
                }
                ++index;
                String log = "请求" + index + ": \n";
                log += "GET: domain=" + config.getDetectDomain() + "\n";
                String result = CurlUtils.fetchCurlWithHeaders(getApplicationContext(), config.getUrl(),
                        config.getHeaderArray());
                LogUtil.log("curl info:\n" + result);
                if (!TextUtils.isEmpty(result)) {
                    String lineBreakSep = "\r\n\r\n";
                    String hostStart = "Host: ";
                    String timingStart = "** Timing Details **";
                    String responseBodyStart = "** Response Body **";
                    String host = null;
                    String timing = null;
                    String responseBody = null;
                    // Splits the raw output at blank lines, so headers, timing and body usually
                    // land in separate blocks. Each field keeps its first match across all blocks.
                    String[] blocks = result.split(lineBreakSep);
                    for (String b : blocks) {
                        if (TextUtils.isEmpty(host)) {
                            // "." does not cross line breaks, so the host is the rest of the first
                            // matching line. Any trailing carriage return is removed later by
                            // trim.
                            Pattern pattern = Pattern.compile(hostStart + "(.*)");
                            Matcher matcher = pattern.matcher(b);
                            if (matcher.find() && matcher.groupCount() >= 1) {
                                host = matcher.group(1);
                            }
                        }
                        if (TextUtils.isEmpty(timing)) {
                            int timingStartIndex = b.indexOf(timingStart);
                            if (timingStartIndex >= 0) {
                                // Keeps everything from the timing marker to the end of its block.
                                timing = b.substring(timingStartIndex);
                            }
                        }
                        // extract the JSON object of the response body
                        if (TextUtils.isEmpty(responseBody) && b.contains(responseBodyStart)) {
                            // The match stays within one line and is greedy, so it spans from the
                            // first { to the last } on that line. For example, {"a":{"b":1}} is
                            // kept whole, while a body spread over several lines gives no match.
                            Pattern pattern = Pattern.compile("\\{(.*)\\}");
                            Matcher matcher = pattern.matcher(b);
                            if (matcher.find() && matcher.groupCount() >= 1) {
                                responseBody = "{" + matcher.group(1) + "}";
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(host)) {
                        log += "Host: " + host.trim() + "\n";
                    }
                    if (!TextUtils.isEmpty(timing)) {
                        log += timing.trim() + "\n";
                    }
                    if (!TextUtils.isEmpty(responseBody)) {
                        log += "-- RESPONSE START --\n" + responseBody + "\n-- RESPONSE END --\n";
                    }
                }
                // Posts even when the request gave no text, so the heading still shows and
                // progress still advances by one.
                postLogAndProgress(log + "\n", index);
            }
        } else {
            Log.e(TAG, "doCurl ignored for curlConfigs.size() == 0!");
        }
    }

    private void runTraceRoutes(@NonNull List<NetDetectConfig> configs) {
        if (configs.size() > 0) {
            // This runs on the worker thread, so the traceroute heading is posted to the UI
            // thread.
            runOnUiThread(this::showTraceStart);
            // 获取域名并开启traceroute任务
            for (NetDetectConfig config : configs) {
                if (cancelled) {
                    break;
                }
                // The arguments use traceroute's argv form: numeric output, up to 20 hops, 3
                // probes per hop and a 1-second wait. Above API 28, -I adds ICMP echo probes.
                if (Build.VERSION.SDK_INT > 28) {
                    TraceRoute.INSTANCE.traceRoute(new String[]{"traceroute", "-I", "-n", "-m", "20",
                            "-q", "3", "-w", "1", config.getDetectDomain()});
                } else {
                    TraceRoute.INSTANCE.traceRoute(new String[]{"traceroute", "-n", "-m", "20",
                            "-q", "3", "-w", "1", config.getDetectDomain()});
                }
            }
        } else {
            Log.e(TAG, "doTraceRoute ignored for traceRouteConfigs.size() == 0!");
        }
    }

    private void startDetection(@NonNull List<NetDetectConfig> netConfigs,
                                @NonNull List<NetDetectConfig> routeConfigs) {
        // Runs on the UI thread. running is set before the worker starts, so a second click in
        // between is rejected.
        if (this.running) {
            Log.w(TAG, "execDetect is running!");
            return;
        }
        // The total steps are both list sizes added. For example, 7 checks and 3 traceroutes give
        // a maximum of 10, and the run finishes when progress reaches 10.
        int max = netConfigs.size() + routeConfigs.size();
        // 进度条为0则啥都不干
        if (max > 0) {
            progressButton.setMaxProgress(max);
        } else {
            Log.e(TAG, "execDetect error for maxProgress <= 0!");
            return;
        }
        // Clearing and resetting come before the worker starts, so no stale log or progress mixes
        // into the new run. The reset also re-registers the traceroute callback that the previous
        // finish removed.
        clearLog();
        // 恢复初始状态
        resetDetection();
        this.running = true;
        String headerLog = appVersion + "--v" + versionName;
        appendLog(MessageFormatter.formatHeader(this, headerLog));
        // Curl checks and traceroutes share this one thread, so the traceroutes begin only after
        // the last curl check returns.
        new Thread(() -> {
            runCurlChecks(netConfigs);
            runTraceRoutes(routeConfigs);
        }).start();
    }

    private void appendLogAndProgress(String s, int progress) {
        appendLog(s);
        updateProgress(progress);
    }

    private void appendLog(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        logView.append(log);
        // 130 equals View.FOCUS_DOWN, so the scroll jumps to the bottom and the newest line stays
        // visible.
        logScroll.fullScroll(130);
    }

    private void clearLog() {
        logView.setText("");
    }

    /**
     * 诊断完成，恢复初始状态
     */
    public void onDetectFinished() {
        // The callback receives the full log text before the run state and the traceroute callback
        // are cleared.
        if (null != detectCallback) {
            detectCallback.onDetectFinished(logView.getText().toString());
        }
        this.running = false;
        TraceRoute.INSTANCE.setCallback(null);
        // 显示执行完的进度条
        progressButton.setProgress(progressButton.getMaxProgress());
        // 恢复初始UI
        progressBar.setVisibility(View.GONE);
        statusText.setText("重新诊断");
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新已完成的诊断项数
     */
    public void updateProgress(int doneCount) {
        // The percentage is computed in float and then truncated. For example, 1 of 3 shows 33%
        // and 3 of 10 shows 30%. startDetection guarantees the maximum is at least 1. Any count at
        // or past the maximum finishes the run.
        if (null != detectCallback) {
            detectCallback.onProgress(doneCount);
        }
        final int maxCount = progressButton.getMaxProgress();

        progressButton.setProgress(doneCount);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("诊断中：" + (int) (doneCount * 100f / maxCount) + "%");

        if (doneCount >= maxCount) {
            onDetectFinished();
        }
    }

    /**
     * 重新诊断（重置）
     */
    public void resetDetection() {
        // Runs from onCreate and at the start of every run, so onDetectStart fires in both cases.
        // It also re-registers this screen's traceroute callback.
        if (null != detectCallback) {
            detectCallback.onDetectStart();
        }
        progressButton.setProgress(0);
        progressBar.setVisibility(View.GONE);
        statusText.setText("开始诊断");
        saveButton.setVisibility(View.GONE);
        TraceRoute.INSTANCE.setCallback(traceRouteCallback);
    }

    /**
     * Static bridges let the anonymous traceroute callback reach this activity's private log,
     * progress and button members.
     */
    static void appendLogFromCallback(CurlAutoDetectActivity activity, String update) {
        activity.appendLog(update);
    }

    static void postLogFromCallback(CurlAutoDetectActivity activity, String log, int progress) {
        activity.postLogAndProgress(log, progress);
    }

    static ProgressButton getProgressButton(CurlAutoDetectActivity curlAutoDetectActivity) {
        return curlAutoDetectActivity.progressButton;
    }
}
