/*
 * Tracks how long the process, and separately its foreground phase, stays active. The running
 * record is kept as JSON in APMKVUtil, and finished spans become deposit records submitted through
 * ApmSyncDataManager. At start-up, processActiveSamplingInit first reports the record left by the
 * previous run, then stores a fresh start time and schedules a timer that rewrites the record's
 * length every minute. Foreground spans are opened by saveForegroundActive and closed by
 * endForegroundActive, both driven by the lifecycle listener. Before submission, each span passes
 * through activeTimePartition, which splits it at local midnights so each record covers one
 * calendar day.
 */
package com.prinevo.infra.apm.internal.catcher.sampling

import com.google.gson.Gson
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.model.context.ApmV2SamplingForegroundActive
import com.prinevo.infra.apm.internal.data.model.context.ApmV2SamplingProcessActive
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2SamplingForegroundActivePackProvider
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2SamplingProcessActivePackProvider
import com.prinevo.infra.apm.internal.utils.APMKVUtil
import sync.ApmSyncDataManager
import sync.ApmSyncDataWrapper
import app.device2.ModuleRegistry
import com.prinevo.infra.apm.internal.utils.JsonUtil
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

internal object SamplingActiveTimeHelper {

    /**
     * Span limit of 86,399,000 ms, one day minus one second, which equals a segment from 00:00:00
     * to 23:59:59.000. A segment must be strictly shorter to be submitted, so a full middle day
     * produced by activeTimePartition is not reported.
     */
    private const val ONE_DAY_LEN = 24 * 60 * 60 * 1000 - 1000L
    private const val SAMPLING_INTERVAL = 60 * 1000L
    private val gson: Gson by lazy { JsonUtil.gson }

    /**
     * 将时间段按自然日拆分，依次回调每一段的起止时间
     */
    private fun activeTimePartition(start: Long, end: Long, action: (Pair<Long, Long>) -> Unit) {

        // 起始时间当天零点
        val today = Calendar.getInstance().apply {
            // Midnight of the start day, used to count days and to build the start of each later
            // segment.
            time = Date(start)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // 天数量纲
        val day = TimeUnit.DAYS.convert(end - today, TimeUnit.MILLISECONDS)

        // 如果不存在天数量纲，则当前总时长则上报当天的时长
        if (day <= 0) {
            // day is end minus that midnight in whole days, truncated, so zero or less means end
            // lies before the next midnight and the span is passed on in one piece.
            action(start to end)
            return
        }

        // 起始当天的结束时间
        val startDayEnd = Calendar.getInstance().apply {
            // Example: start 22:00 on day 1 and end 01:00 on day 3 give 49 h, so day = 2. The
            // segments are 22:00 to 23:59:59 on day 1, then 00:00 to 23:59:59 on day 2, then 00:00
            // to 01:00 on day 3.
            time = Date(start)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // 上报起始当天活跃时间
        action(start to startDayEnd)

        (1..day).forEach { d ->
            val start = Calendar.getInstance().apply {
                // Each following segment starts at the start day's midnight shifted by d days.
                time = Date(today)
                add(Calendar.DAY_OF_MONTH, d.toInt())
            }.timeInMillis
            // Only the last segment ends at the real end; earlier ones end at the start day's
            // 23:59:59.000 shifted by d days.
            val end = if (d == day) {
                end
            } else {
                // 第d天的结束时间
                Calendar.getInstance().apply {
                    time = Date(startDayEnd)
                    add(Calendar.DAY_OF_MONTH, d.toInt())
                }.timeInMillis
            }
            action(start to end)
        }
    }

    /**
     * 应用启动处理上次保存的进程活跃时长
     */
    private fun lastProcessActiveHandle() {
        // Declared outside runCatching so the failure report can carry the raw stored JSON.
        var processActiveJson: String? = null
        runCatching {
            processActiveJson = APMKVUtil.getString("processActive", null)
            processActiveJson?.let {
                val processActive = gson.fromJson(it, ApmV2SamplingProcessActive::class.java)
                // A record whose timeLen is not above zero is dropped; within this code only
                // updateProcessActive sets timeLen.
                if (processActive != null && processActive.timeLen > 0L) {
                    // One handling time stamps every day segment of this record.
                    val currentTime = ModuleRegistry.currentTimeMillis()
                    SamplingLog.log("应用启动处理上次保存的进程活跃事件...")
                    // The span covers only the time up to the timer's last write in the previous
                    // run.
                    activeTimePartition(processActive.startTime, processActive.startTime + processActive.timeLen) {
                        val startTime = it.first
                        val timeLen = it.second - startTime
                        if (timeLen < ONE_DAY_LEN) {
                            ApmV2SamplingProcessActive().apply {
                                timestamp = currentTime
                                this.startTime = startTime
                                this.timeLen = timeLen
                                SamplingLog.log("保存进程活跃事件到数据库，起始时间为${SamplingLog.logTimeFormat(startTime)}，活跃时长为$timeLen")
                                // The pack provider is captured by the supplier, so packing is
                                // deferred until the supplier is invoked. Each segment is
                                // submitted with isSyncEnabled false and the second submit
                                // argument true.
                                ApmV2SamplingProcessActivePackProvider(this).let { packProvider ->
                                    ApmSyncDataManager.instance().submit(ApmSyncDataWrapper().apply {
                                        setRecordSupplier {
                                            APMDepositRecordCreator.createDepositRecord(
                                                packProvider.pack(), APMEventType.SAMPLING_PROCESS_ACTIVE.type
                                            )
                                        }
                                        isSyncEnabled = false
                                    }, true)
                                }
                            }
                        }
                    }
                }
            }
        }.onFailure {
            // Any exception, such as a Gson parse error on malformed JSON, is reported with its
            // class name as the code and the stored JSON as the message.
            SamplingApmUtil.post("lastProcessActiveHandle", it::class.java.name, processActiveJson ?: "", it)
        }
    }

    /**
     * 保存进程活跃事件
     */
    private fun saveProcessActive() {
        // Overwrites the previous run's record, so this must run after lastProcessActiveHandle.
        // timeLen keeps the model's default until the first timer tick.
        APMKVUtil.setString(
            "processActive",
            gson.toJson(ApmV2SamplingProcessActive().apply {
                startTime = ModuleRegistry.currentTimeMillis()
                SamplingLog.log("应用启动保存一条进程活跃事件到KV，起始时间为${SamplingLog.logTimeFormat(startTime)}")
            })
        )
    }

    /**
     * 每60s更新进程活跃事件活跃时长
     */
    internal fun updateProcessActive() {
        var processActiveJson: String? = null
        runCatching {
            processActiveJson = APMKVUtil.getString("processActive", null)
            processActiveJson?.let {
                val processActive = gson.fromJson(it, ApmV2SamplingProcessActive::class.java)
                if (processActive != null) {
                    val end = ModuleRegistry.currentTimeMillis()
                    // If the clock reads at or before startTime, the stored length is left
                    // unchanged for this tick.
                    if (end <= processActive.startTime) {
                        SamplingLog.log("每60秒更新进程活跃事件活跃时长，时间校验未通过...")
                        // Because runCatching and let are inline, this return exits
                        // updateProcessActive itself.
                        return
                    }
                    // The length is always recomputed from the stored start, not accumulated, so a
                    // missed tick loses nothing. Example: start 10:00:00 and a tick at 10:03:00
                    // store 180,000 ms.
                    processActive.timeLen = end - processActive.startTime
                    APMKVUtil.setString("processActive", gson.toJson(processActive))
                    SamplingLog.log("每60秒更新进程活跃事件活跃时长，起始时间为${SamplingLog.logTimeFormat(processActive.startTime)}，当前活跃时长为${processActive.timeLen}")
                }
            }
        }.onFailure {
            SamplingApmUtil.post("updateProcessActive", it::class.java.name, processActiveJson ?: "", it)
        }
    }

    /**
     * 进入后台时，结束前台活跃事件的保存
     */
    fun endForegroundActive() {
        var foregroundActiveJson: String? = null
        runCatching {
            foregroundActiveJson = APMKVUtil.getString("foregroundActive", null)
            foregroundActiveJson?.let {
                val foregroundActiveTime = gson.fromJson(it, ApmV2SamplingForegroundActive::class.java)
                if (foregroundActiveTime != null) {
                    val end = ModuleRegistry.currentTimeMillis()
                    // A span with no positive length is discarded whole rather than partitioned.
                    if (end <= foregroundActiveTime.startTime) {
                        SamplingLog.log("应用进入后台，时间校验未通过，不处理该前台活跃事件")
                        return
                    }
                    SamplingLog.log("应用进入后台处理保存的前台活跃事件...")
                    // Splits from the saved start to now, and every segment carries end as its
                    // timestamp. The KV entry is not removed here; the next saveForegroundActive
                    // overwrites it.
                    activeTimePartition(
                        foregroundActiveTime.startTime,
                        end
                    ) {
                        val startTime = it.first
                        val timeLen = it.second - startTime
                        if (timeLen < ONE_DAY_LEN) {
                            ApmV2SamplingForegroundActive().apply {
                                timestamp = end
                                this.startTime = startTime
                                this.timeLen = timeLen
                                SamplingLog.log("保存前台活跃事件到数据库，起始时间为${SamplingLog.logTimeFormat(startTime)}，活跃时长为$timeLen")
                                ApmV2SamplingForegroundActivePackProvider(this).let { packProvider ->
                                    ApmSyncDataManager.instance().submit(ApmSyncDataWrapper().apply {
                                        setRecordSupplier {
                                            APMDepositRecordCreator.createDepositRecord(
                                                packProvider.pack(), APMEventType.SAMPLING_FOREGROUND_ACTIVE.type
                                            )
                                        }
                                        isSyncEnabled = false
                                    }, true)
                                }
                            }
                        }
                    }
                }
            }
        }.onFailure {
            SamplingApmUtil.post("endForegroundActive", it::class.java.name, foregroundActiveJson ?: "", it)
        }
    }

    /**
     * 进程活跃事件采样数据采集初始化
     */
    fun processActiveSamplingInit() {
        // 处理上次未上报的进程活跃事件
        lastProcessActiveHandle()

        // 应用启动记录进程活跃事件
        saveProcessActive()

        // 每60s更新进程活跃事件活跃时长
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread, first 60 s after init and then every 60 s.
                updateProcessActive()
            }
        }, SAMPLING_INTERVAL, SAMPLING_INTERVAL)
    }

    /**
     * 保存一条前台活跃事件
     */
    fun saveForegroundActive() {
        // Overwrites any earlier foreground record, including one already closed. It is called
        // when an activity starts while the lifecycle flag marks the app as in background.
        APMKVUtil.setString(
            "foregroundActive",
            gson.toJson(ApmV2SamplingForegroundActive().apply {
                startTime = ModuleRegistry.currentTimeMillis()
                SamplingLog.log("应用进入前台保存一条前台活跃事件到KV，起始时间为${SamplingLog.logTimeFormat(startTime)}")
            })
        )
    }
}
