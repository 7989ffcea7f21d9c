package com.prinevo.infra.apm.internal.catcher.mem.koom

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.ToastUtils
import com.kwai.koom.base.MonitorManager
import com.kwai.koom.base.b_2
import com.kwai.koom.javaoom.monitor.OOMMonitor
import com.kwai.koom.javaoom.monitor.d_2
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.feature.APMOOM
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2OOMPackProvider
import com.prinevo.infra.apm.internal.utils.DeviceUtil
import com.prinevo.infra.apm.internal.utils.KoomProcessUtil
import d3.f_2
import java.io.File
import p.n_2

object KoomManager {

    /**
     * Read once, when the object is first used; it decides whether log prints and whether the
     * report toast is shown.
     */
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

    fun recordAndPost(oomContent: String) {
        val packer = ApmV2OOMPackProvider(oomContent)
        f_2.a.j(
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
        // The first check skips the lock once setup is done, and the second check inside the lock
        // lets only one caller through. The flag is set before the work runs, so setup that fails
        // partway is not run again.
        if (mCommonInitialized) return
        synchronized(this) {
            if (mCommonInitialized) return
            mCommonInitialized = true
        }

        KoomProcessUtil.assignProcessName(app)

        // The value passed to f is true only when the device SDK level is at or below sdkLimit.
        MonitorManager.e(
            b_2.a_2()
                .c(app)
                .d(debug)
                .i { DeviceUtil.getVersionName(app) }
                .f(if (Build.VERSION.SDK_INT > sdkLimit) false else true)
                .e {
                    // Uses internal storage when the external files dir throws or is null. The
                    // folder is "koom/<value passed in>" under that root.
                    val koomDir =
                        File(
                            kotlin.runCatching { app.getExternalFilesDir("") }
                                .getOrNull()
                                ?: app.filesDir, "koom/$it"
                        )
                    koomDir.mkdirs()
                    koomDir
                }
                .g {
                    app.getSharedPreferences(
                        "koomperf",
                        Context.MODE_PRIVATE
                    )
                }
                .h { it.all.keys }
                .b()
        )

        n_2.e {
            MonitorManager.g()
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun initialize(app: Application, apmoom: APMOOM) {
        // Same one-shot guard as commonInitialize, so a later call with different thresholds has
        // no effect.
        if (mInitialized) return
        synchronized(this) {
            if (mInitialized) return
            mInitialized = true
        }
        log("初始化KOOM")

        val builder = d_2
            .a_2()

        // Only positive config values reach the builder; zero or a negative value leaves the
        // builder's own setting.
        if (apmoom.heapThreshold > 0) builder.f(apmoom.heapThreshold)
        if (apmoom.threadThreshold > 0) builder.k(apmoom.threadThreshold)
        if (apmoom.fdThreshold > 0) builder.e(apmoom.fdThreshold)
        if (apmoom.overThresholdCount > 0) builder.i(apmoom.overThresholdCount)
        if (apmoom.loopInterval > 0) builder.h(apmoom.loopInterval.toLong())

        MonitorManager.a(
            builder
                .d(true)
                .g(object : com.kwai.koom.javaoom.monitor.b_2 {
                    override fun upload(file: File, type: com.kwai.koom.javaoom.monitor.b_2.a_2) {
                        log("todo, upload hprof ${file.name} if necessary, ${file.canonicalPath}")

                    }
                })
                .j(object : com.kwai.koom.javaoom.monitor.f_2 {
                    override fun upload(file: File, content: String) {
                        // Every Throwable is caught and only logged, so a failed post or delete
                        // never reaches the caller of upload.
                        try {
                            log("todo, upload report ${file.name} if necessary, ${file.canonicalPath}")
                            if (content.isNotEmpty()) {
                                // The cap counts characters, not bytes: 1024 * 512 = 524,288
                                // characters at most are posted.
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
                                // The heap dump path comes from the report path with ".json"
                                // swapped for ".hprof". That file is deleted only if it exists.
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
                                ToastUtils.r("发现疑似泄漏，对应环境apm上查看")
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            log("report KOOM to APM error:${e.message}")
                        }
                    }
                })
                .c()
        )
    }
}
