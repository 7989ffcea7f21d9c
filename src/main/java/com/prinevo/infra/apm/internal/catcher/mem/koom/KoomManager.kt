/*
 * Sets up the KOOM memory monitor once per process and turns its OOM analysis reports into APM
 * deposit records. commonInitialize registers the shared KOOM config (application, storage
 * directory, preferences) with MonitorManager, then signals application creation. initialize adds
 * an OOMMonitor config built from the APMOOM thresholds. Its report uploader truncates each
 * report, sends it through recordAndPost, and can delete the report and heap dump files. Each
 * entry point has its own volatile flag, so repeat calls return at once.
 */
package com.prinevo.infra.apm.internal.catcher.mem.koom

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.ToastUtils
import com.kwai.koom.base.MonitorManager
import com.kwai.koom.base.CommonConfig
import com.kwai.koom.javaoom.monitor.OOMMonitor
import com.kwai.koom.javaoom.monitor.OOMHprofUploader
import com.kwai.koom.javaoom.monitor.OOMMonitorConfig
import com.kwai.koom.javaoom.monitor.OOMReportUploader
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.feature.APMOOM
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2OOMPackProvider
import com.prinevo.infra.apm.internal.utils.DeviceUtil
import com.prinevo.infra.apm.internal.utils.KoomProcessUtil
import app.apm.record.DepositRecordStore
import java.io.File
import app.util.ThreadUtil

object KoomManager {

    private val debuggable = APM.mainConfig.isDebug
    @Volatile
    private var mInitialized = false
    @Volatile
    private var mCommonInitialized = false

    internal fun log(msg: String) {
        if (debuggable) {
            println("OOMMonitor $msg")
        }
    }

    /**
     * Wraps the raw report text in an ApmV2OOMPackProvider, packs it, and passes the record,
     * tagged with the MATRIX_OOM event type, to DepositRecordStore.
     */
    fun recordAndPost(oomContent: String) {
        val packer = ApmV2OOMPackProvider(oomContent)
        DepositRecordStore.send(
            APMDepositRecordCreator.createDepositRecord(
                packer.pack(),
                APMEventType.MATRIX_OOM.type
            )
        )
    }

    fun startLoop(interval: Long = 10000) {
        OOMMonitor.startLoop(true, false, interval)
    }

    @SuppressLint("AvoidUsageApiCheck")
    fun commonInitialize(app: Application, debug: Boolean, sdkLimit: Int) {
        // Double-checked guard: the unlocked read skips the lock on later calls, and the second
        // read inside the lock lets only the first caller set the flag and go on.
        if (mCommonInitialized) return
        synchronized(this) {
            if (mCommonInitialized) return
            mCommonInitialized = true
        }

        KoomProcessUtil.assignProcessName(app)

        // The SDK match flag is true only while the device API level is at or below sdkLimit. With
        // sdkLimit 30, a device on API 31 passes false.
        MonitorManager.initCommonConfig(
            CommonConfig.Builder()
                .setApplication(app)
                .setDebugMode(debug)
                .setVersionNameInvoker { DeviceUtil.getVersionName(app) }
                .setSdkVersionMatch(if (Build.VERSION.SDK_INT > sdkLimit) false else true)
                .setRootFileInvoker {
                    // The directory is koom/<name> under the app's external files dir. It falls
                    // back to the internal filesDir when that lookup throws or returns null, and
                    // mkdirs creates the directory on first use.
                    val koomDir =
                        File(
                            kotlin.runCatching { app.getExternalFilesDir("") }
                                .getOrNull()
                                ?: app.filesDir, "koom/$it"
                        )
                    koomDir.mkdirs()
                    koomDir
                }
                .setSharedPreferencesInvoker {
                    app.getSharedPreferences(
                        "koomperf",
                        Context.MODE_PRIVATE
                    )
                }
                .setSharedPreferencesKeysInvoker { it.all.keys }
                .build()
        )

        // Runs after initCommonConfig, so MonitorManager already holds the common config when it
        // is told the application was created.
        ThreadUtil.runOrPost {
            MonitorManager.onApplicationCreate()
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun initialize(app: Application, apmoom: APMOOM) {
        if (mInitialized) return
        synchronized(this) {
            if (mInitialized) return
            mInitialized = true
        }
        log("初始化KOOM")

        val builder = OOMMonitorConfig
            .Builder()

        // Only positive APMOOM values override the builder. Zero or negative values leave the
        // OOMMonitor defaults in place.
        if (apmoom.heapThreshold > 0) builder.setHeapThreshold(apmoom.heapThreshold)
        if (apmoom.threadThreshold > 0) builder.setThreadThreshold(apmoom.threadThreshold)
        if (apmoom.fdThreshold > 0) builder.setFdThreshold(apmoom.fdThreshold)
        if (apmoom.overThresholdCount > 0) builder.setMaxOverThresholdCount(apmoom.overThresholdCount)
        if (apmoom.loopInterval > 0) builder.setLoopInterval(apmoom.loopInterval.toLong())

        MonitorManager.addMonitorConfig(
            builder
                .setEnableHprofDumpAnalysis(true)
                .setHprofUploader(object : OOMHprofUploader {
                    override fun upload(file: File, type: OOMHprofUploader.HprofType) {
                        log("todo, upload hprof ${file.name} if necessary, ${file.canonicalPath}")

                    }
                })
                .setReportUploader(object : OOMReportUploader {
                    override fun upload(file: File, content: String) {
                        try {
                            log("todo, upload report ${file.name} if necessary, ${file.canonicalPath}")
                            // Empty content skips posting but still reaches the file cleanup
                            // below. Longer content is cut to its first 524288 (1024 * 512)
                            // characters, so a 600000-character report is posted at 524288.
                            if (content.isNotEmpty()) {
                                val reportStr =
                                    if (content.length > 1024 * 512) content.substring(
                                        0,
                                        1024 * 512
                                    )
                                    else content
                                recordAndPost(reportStr)
                                log("上报KOOM到APM")

                            }
                            //delete the `.hprof` and `.json`,
                            if (!apmoom.retainFile) {
                                // The heap dump path comes from the report path with .json swapped
                                // for .hprof, so .../abc.json gives .../abc.hprof. The dump is
                                // deleted only if that file exists.
                                val jsonAbsPath = file.canonicalPath
                                val hprofAbsPath =
                                    jsonAbsPath.replace(".json", ".hprof")
                                file.delete()
                                val hprofFile = File(hprofAbsPath)
                                if (hprofFile.exists()) {
                                    hprofFile.delete()
                                }
                            }

                            if (debuggable) {
                                ToastUtils.showShort("发现疑似泄漏，对应环境apm上查看")
                            }
                        } catch (e: Throwable) {
                            // Any failure in truncating, posting or deleting is logged and
                            // swallowed here rather than thrown out of upload.
                            e.printStackTrace()
                            log("report KOOM to APM error:${e.message}")
                        }
                    }
                })
                .build()
        )
    }
}
