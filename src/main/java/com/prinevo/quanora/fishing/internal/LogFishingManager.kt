/*
 * Fetches log-fishing configurations from a server, then zips matching local xlog files one at a
 * time, uploads them, and hands the returned log ids to an optional Logger. fetchFishingConfig
 * yields the configs; fishingLog takes one config, gathers files into a per-id folder through
 * collectFishingFiles, and uploads them through processFishingFiles, compressLogFile and
 * uploadLogFile, or reports a failure through syncFishingFailStatus when no file matches.
 * initiativeFishingLog uploads straight from the log directory with report type 1 instead of 0.
 * Every network step needs sdkContext.httpClient, and both upload paths share fileCounter to name
 * their zip files.
 */
package com.prinevo.quanora.fishing.internal

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.prinevo.quanora.fishing.model.LogFishingConfig
import com.prinevo.quanora.fishing.model.UploadInfo
import com.prinevo.quanora.network.enums.HttpMethod
import com.prinevo.quanora.network.model.HttpResponse
import quanora.scope.FishingScope
import java.io.File
import java.util.LinkedList
import jsonutil.ResultEncoder as Encoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logfile.FileUtils
import logfile.LogFileManager
import logfile.TimeFormatter
import app.logging.Logger

internal object LogFishingManager {
    /**
     * Appended to every zip name and bumped once per file attempt, so two zips made in one process
     * never share a name even for the same base name and timestamp; it restarts at zero with the
     * process.
     */
    private var fileCounter = 0

    /**
     * Callers wrap each call in an isFileLogEnabled check, so the message strings are only built
     * when file logging is on.
     */
    private fun printInfo(message: String) {
        Log.d("Logging", "printInfo, $message")
    }

    // 获取日志回捞配置
    suspend fun fetchFishingConfig(
        sdkContext: FishingScope,
        deviceId: String,
        ppApp: Int
    ): List<LogFishingConfig>? {
        if (sdkContext.isFileLogEnabled) {
            printInfo("获取日志回捞配置开始, $deviceId, $ppApp")
        }

        val httpClient = sdkContext.httpClient
        // A missing client returns null, which is distinct from the empty list returned when the
        // server answers with nothing usable.
        if (httpClient == null) {
            sdkContext.reportError(
                "获取日志回捞配置失败, 因为 httpClient 为空, 请确认是否在初始化日志SDK之前调用了LoggingXFacade.setHttpClient()"
            )
            return null
        }

        try {
            // The blocking request runs on the IO dispatcher; anything thrown inside propagates to
            // the catch below, which reports it and returns null.
            return withContext(Dispatchers.IO) {
                // Query parameters are joined by plain concatenation, e.g. device_id=abc&pp_app=3.
                val url = sdkContext.baseUrl +
                        "/owl-client-admin/app_fish_config/get_app_fishing_config_info/v2" +
                        "?device_id=" + deviceId +
                        "&pp_app=" + ppApp

                // GET with a no-store cache header and no body; the three trailing numbers are
                // passed through as given, and the same values are reused by
                // syncFishingFailStatus.
                val responseData = httpClient.requestHttp(
                    HttpMethod.GET.methodName,
                    url,
                    mapOf("Cache-Control" to "no-store"),
                    null,
                    5000,
                    2,
                    1000
                )

                // A null or empty body and malformed JSON all end as a null result, and then as an
                // empty list; parse errors are only printed, not reported.
                val result = responseData?.takeIf(String::isNotEmpty)?.let {
                    try {
                        Encoder.gson.fromJson(it, HttpResponse::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                // The TypeToken carries the full List<LogFishingConfig> type, which a plain class
                // literal cannot express because of erasure.
                val configs = result?.getDataModel<List<LogFishingConfig>>(
                    object : TypeToken<List<LogFishingConfig>>() {}.type
                ) ?: listOf()

                if (sdkContext.isFileLogEnabled) {
                    printInfo(
                        "获取日志回捞配置成功, 配置个数:${configs.size}, 配置明细:[${
                            configs.joinToString(",\n")
                        }]"
                    )
                }
                configs
            }
        } catch (e: Exception) {
            sdkContext.reportError("获取日志回捞配置出错, ${e.javaClass.name}:${e.message}", e)
            return null
        }
    }

    // 执行具体的日志上报
    suspend fun fishingLog(
        sdkContext: FishingScope,
        deviceId: String,
        ppApp: Int,
        fishingConfig: LogFishingConfig?,
        potLogger: Logger?
    ) {
        if (sdkContext.isFileLogEnabled) {
            printInfo("回捞${fishingConfig?.fishingId}对应的日志开始，$deviceId, $ppApp, 配置:$fishingConfig")
        }

        // Every return path of fishingLog ends with exactly one logFormatted call, null here and
        // in the no-files branch, or the collected ids after uploads.
        if (fishingConfig == null || !fishingConfig.isValid) {
            sdkContext.reportError(
                "回捞${fishingConfig?.fishingId}对应的日志失败, 因为 fishingConfig 不合法, fishingConfig:$fishingConfig"
            )
            potLogger?.logFormatted(null)
            return
        }

        // 1. 获取本次日志回捞对应的目标文件夹
        val fishingId = fishingConfig.fishingId!!
        // The non-null assertions on fishingId, timeStart and timeEnd depend on isValid having
        // passed just above.
        val needAllFishingFilesInfo = fishingConfig.isNeedAllFishingFilesInfo == true
        // Each config gets its own folder; it survives between runs whenever some upload fails,
        // because it is deleted only after a full success.
        val fishingDir = File(sdkContext.fishingLogDir + "/" + fishingId)
        if (sdkContext.isFileLogEnabled) {
            printInfo(
                "获取$fishingId" + "对应的本地日志文件开始, 是否上报所有日志文件信息:$needAllFishingFilesInfo, 回捞文件夹:$fishingDir"
            )
        }
        // 2. 根据 [timeStart, timeEnd] 获取日志文件列表(降序)
        val fishingFiles = collectFishingFiles(
            sdkContext,
            fishingConfig.timeStart!!,
            fishingConfig.timeEnd!!,
            fishingDir,
            needAllFishingFilesInfo
        )
        // When needAllFishingFilesInfo is false nothing is copied, so the list holds only files
        // already left in fishingDir by an earlier run.
        if (sdkContext.isFileLogEnabled) {
            printInfo(
                "获取$fishingId" + "对应的本地日志文件结束, 文件个数:${fishingFiles.size}, 文件明细:[${
                    fishingFiles.joinToString(",\n") { "${it.name}=${it.length()}byte" }
                }]"
            )
        }
        // 3. 遍历日志文件列表并上报
        if (fishingFiles.isNotEmpty()) {
            // Gets one entry per successful upload, null when the response data is not a JSON
            // string.
            val logIdString = mutableListOf<String?>()
            // Names and sizes are captured first, because processFishingFiles deletes files and
            // removes them from fishingFiles as it goes.
            val allFiles = fishingFiles.map {
                UploadInfo.FileInfo(
                    it.name,
                    it.length()
                )
            }
            // True only if every file was uploaded and removed from the list.
            val allUploadSuccess = processFishingFiles(
                sdkContext,
                deviceId,
                ppApp,
                fishingFiles,
                fishingId,
                needAllFishingFilesInfo,
                allFiles,
                logIdString
            )

            // 4. 判断是否所有日志都上报成功
            if (sdkContext.isFileLogEnabled) {
                printInfo("回捞${fishingId}对应的日志结束，所有日志文件是否都已上传成功:$allUploadSuccess")
            }
            if (allUploadSuccess) {
                // 若全部上报成功, 则删除回捞文件夹
                if (sdkContext.isFileLogEnabled) {
                    printInfo("删除回捞文件夹:$fishingDir")
                }
                // Only after a full success; otherwise the remaining copies stay on disk for a
                // later attempt.
                FileUtils.deleteRecursively(fishingDir)
            }
            potLogger?.logFormatted(logIdString)
        } else {
            // 先删除回捞文件夹
            FileUtils.deleteRecursively(fishingDir)
            // 当具体的日志文件不存在时, 需要同步一次日志回捞失败状态
            val allXlogFiles = LogFileManager.listXlogFiles(sdkContext.logDirPath)?.map {
                // Lists every xlog file in the main log directory, not just the requested range,
                // so the server can see what the device holds.
                UploadInfo.FileInfo(it.name, it.length(), TimeFormatter.formatTime(it.lastModified()))
            }
            var failReason =
                "不存在对应时间段[${TimeFormatter.formatTime(fishingConfig.timeStart)}, ${TimeFormatter.formatTime(fishingConfig.timeEnd)}]的日志文件, 本地所有的日志文件明细:${Encoder.toJson(allXlogFiles)}"
            if (sdkContext.isFileLogEnabled) {
                printInfo("回捞${fishingId}对应的日志结束, $failReason")
            }
            // 若失败原因长度大于21000字符串, 则截断
            if (failReason.length > 21000) {
                // Caps the reason at 21000 characters, so a 30000-character reason keeps only its
                // first 21000 characters, which can cut the JSON list mid-entry.
                failReason = failReason.substring(0, 21000)
            }
            // syncFishingFailStatus catches its own errors, so control always reaches the
            // logFormatted call below.
            syncFishingFailStatus(sdkContext, fishingId, failReason)

            potLogger?.logFormatted(null)
        }
    }

    // 主动上报
    suspend fun initiativeFishingLog(
        sdkContext: FishingScope,
        deviceId: String,
        ppApp: Int,
        start: Long,
        end: Long,
        potLogger: Logger?
    ) {
        if (sdkContext.isFileLogEnabled) {
            printInfo("[主动上报日志]回捞[${TimeFormatter.formatTime(start)}, ${TimeFormatter.formatTime(end)}]日志开始, $deviceId, $ppApp")
        }

        // 1. 获取本次日志回捞对应的目标文件夹
        val fishingDir = File(sdkContext.fishingLogDir)
        // Zips are written straight into fishingLogDir, not a per-id subfolder, so the directory
        // must exist before compressing.
        if (!fishingDir.exists()) {
            fishingDir.mkdirs()
        }
        if (sdkContext.isFileLogEnabled) {
            printInfo(
                "[主动上报日志]获取[${TimeFormatter.formatTime(start)}, ${TimeFormatter.formatTime(end)}]对应的本地日志文件开始, 回捞文件夹:$fishingDir"
            )
        }
        // 2. 根据 [timeStart, timeEnd] 获取日志文件列表(降序)
        val xlogFiles = LogFileManager.listXlogFilesByDate(sdkContext.logDirPath, start, end)
            .sortedByDescending { it.lastModified() }
        // These files are sorted newest first by lastModified, unlike the name-based order used by
        // collectFishingFiles.
        if (sdkContext.isFileLogEnabled) {
            printInfo(
                "获取[${TimeFormatter.formatTime(start)}, ${TimeFormatter.formatTime(end)}]对应的本地日志文件结束, 文件个数:${xlogFiles.size}, 文件明细:[${
                    xlogFiles.joinToString(",\n") { "${it.name}=${it.length()}byte" }
                }]"
            )
        }
        // There is no fishingId in this path, so an empty range is only reported locally and no
        // failure status is synced.
        if (xlogFiles.isEmpty()) {
            sdkContext.reportError("回捞[${TimeFormatter.formatTime(start)}, ${TimeFormatter.formatTime(end)}]对应的日志结束, 因为不存在对应时间段的日志文件")
            potLogger?.logFormatted(null)
            return
        }
        // 逐个处理: 压缩 -> 上报 -> 删除压缩文件
        // 3. 遍历日志文件列表并上报
        val logIdString = mutableListOf<String?>()
        // The original log files are never deleted here; a file whose zip or upload fails is
        // simply skipped.
        for (file in xlogFiles) {
            // The name is the modification time, base name, "_in" and the counter, e.g.
            // <timestamp>_app_in3.zip for base name app and counter 3.
            val zipFileName =
                "${TimeFormatter.formatTime(file.lastModified(), "yyyyMMddHHmmss")}_${FileUtils.getBaseName(file)}_in" +
                        (fileCounter++) + ".zip"
            val zipTarget = File(fishingDir, zipFileName)
            // compressLogFile has already reported the error and removed any partial zip.
            val zipped = compressLogFile(sdkContext, file, zipTarget) ?: continue

            // 上传压缩文件
            val uploadResponse = uploadLogFile(
                sdkContext, deviceId, ppApp, zipped, 1, null
            )

            // 删除压缩文件
            if (sdkContext.isFileLogEnabled) {
                printInfo("删除压缩文件, ${zipped.name}")
            }
            // The zip is deleted whatever the upload result, so nothing is left behind in
            // fishingLogDir.
            zipped.delete()

            // 处理响应
            if (uploadResponse != null && uploadResponse.isSuccess()) {
                // Failed uploads add nothing to the list; a successful upload whose data is not a
                // JSON string adds null.
                val logId = try {
                    Encoder.gson.fromJson(uploadResponse.data, String::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                logIdString.add(logId)
            }
        }
        if (sdkContext.isFileLogEnabled) {
            printInfo("[主动上报日志]回捞[${TimeFormatter.formatTime(start)}, ${TimeFormatter.formatTime(end)}]对应的日志结束")
        }
        potLogger?.logFormatted(logIdString)
    }

    /**
     * Mutates fishingFiles, removing each successfully uploaded file, and returns whether the list
     * ended empty.
     */
    private suspend fun processFishingFiles(
        sdkContext: FishingScope,
        deviceId: String,
        ppApp: Int,
        fishingFiles: MutableList<File>, // 注意: processFishingFiles内部需要删除列表中的文件
        fishingId: String,
        needAllFishingFilesInfo: Boolean,
        allFiles: List<UploadInfo.FileInfo>?,
        logIdString: MutableList<String?>
    ): Boolean {
        // Stays true until the first successful upload, so the full file listing goes with every
        // attempt until one succeeds, and with none after that.
        var firstUpload = true
        val iterator = fishingFiles.iterator()

        while (iterator.hasNext()) {
            val file = iterator.next()

            // 1. 文件压缩
            val zipFileName =
                "${FileUtils.getBaseName(file)}_pa" + (fileCounter++) + ".zip"
            // The zip sits next to its source inside the fishing folder, e.g. app_pa4.zip for base
            // name app.
            val zipTarget = File(file.parentFile, zipFileName)
            val zipped = compressLogFile(sdkContext, file, zipTarget)
            if (zipped == null) continue // 已记录错误, 跳过

            // 2. 是否最后一个文件
            val isLastFile = fishingFiles.size == 1

            // 3. 所有文件明细(仅在首个文件上传成功之前)
            var allFileNames: List<UploadInfo.FileInfo>? = null
            if (needAllFishingFilesInfo && firstUpload) {
                allFileNames = allFiles
            }

            // 4. 文件上报
            val uploadInfo = UploadInfo(
                fishingId,
                file.name,
                isLastFile,
                allFileNames?.size,
                allFileNames
            )
            // isLastFile uses the current list size, which shrinks only on success: with [a, b, c]
            // and every upload succeeding, a and b are sent with false and c with true.
            val uploadResponse = uploadLogFile(
                sdkContext,
                deviceId,
                ppApp,
                zipped,
                0,
                uploadInfo
            )
            if (sdkContext.isFileLogEnabled) {
                printInfo("删除压缩文件, ${zipped.name}")
            }
            // The zip is removed even when the upload failed; the source file stays so it can be
            // compressed again later.
            zipped.delete()
            // A failed file stays both in the list and on disk, which makes the final result
            // false.
            if (uploadResponse == null || !uploadResponse.isSuccess()) {
                continue
            }
            // 5. 删除日志文件
            if (sdkContext.isFileLogEnabled) {
                printInfo("删除日志文件, ${file.name}")
            }
            // The local copy is removed only after the server accepted it.
            file.delete()
            // Removing through the iterator keeps the loop valid, where removing from the list
            // directly would throw ConcurrentModificationException.
            iterator.remove() // 直接从列表中移除
            firstUpload = false

            // logId
            val logId = try {
                Encoder.gson.fromJson(uploadResponse.data, String::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            logIdString.add(logId)
        }

        // For example, two uploads out of three succeeding leave one file in the list, so the
        // result is false.
        return fishingFiles.isEmpty() // 列表为空表示全部处理成功
    }

    // 获取日志文件列表
    private fun collectFishingFiles(
        sdkContext: FishingScope,
        start: Long,
        end: Long,
        targetDir: File,
        needFishing: Boolean
    ): MutableList<File> {
        // With needFishing the folder is wiped and refilled from the log directory; without it,
        // whatever the folder already holds is used.
        if (needFishing) {
            // 需要回捞, 则将对应的日志文件拷贝过来
            if (targetDir.exists()) {
                FileUtils.deleteRecursively(targetDir)
            }
            if (sdkContext.isFileLogEnabled) {
                printInfo("新建目标文件夹:$targetDir, 并拷贝要回捞的日志文件到此文件夹下")
            }
            targetDir.mkdirs()
            val xlogFiles = LogFileManager.listXlogFilesByDate(sdkContext.logDirPath, start, end)
            if (xlogFiles.isNotEmpty()) {
                for (file in xlogFiles) {
                    val timestamp = TimeFormatter.formatTime(file.lastModified(), "yyyyMMddHHmmss")
                    // The fixed-width yyyyMMddHHmmss prefix makes the name sort below
                    // chronological; copyTo does not overwrite, which is why the folder is emptied
                    // first.
                    file.copyTo(File(targetDir, timestamp + "_" + file.name))
                }
            }
        }

        // 按文件名降序排序, 最新保存的日志文件放到最前面
        val fishingFiles = (targetDir.listFiles() ?: emptyArray()).filter {
            LogFileManager.isXlogFile(it)
        }.let {
            // LinkedList makes the removal through the iterator in processFishingFiles cheap.
            LinkedList(it).apply {
                if (size > 1) {
                    // Names compare in reverse, so <later timestamp>_x sorts before <earlier
                    // timestamp>_x.
                    sortWith { lhs: File, rhs: File -> rhs.name.compareTo(lhs.name) }
                }
            }
        }

        return fishingFiles
    }

    // 同步日志回捞失败状态
    private suspend fun syncFishingFailStatus(
        sdkContext: FishingScope,
        fishingId: String,
        failReason: String
    ) {
        if (sdkContext.isFileLogEnabled) {
            printInfo("同步${fishingId}回捞失败状态开始")
        }
        try {
            // The server's reply is ignored; success is logged whenever no exception was thrown.
            withContext(Dispatchers.IO) {
                run {
                    val params = JsonObject()
                    params.addProperty("fish_config_id", fishingId)
                    params.addProperty("fail_reason", failReason)
                    val url = sdkContext.baseUrl + "/owl-client-admin/app_fish_config/fish_fail/v2"
                    // A null client throws here, and the exception is caught and reported below
                    // rather than propagated.
                    sdkContext.httpClient!!.requestHttp(
                        HttpMethod.POST.methodName,
                        url,
                        null,
                        params.let {
                            // The body is the JSON of the two properties fish_config_id and
                            // fail_reason.
                            Encoder.toJson(it)
                        },
                        5000,
                        2,
                        1000
                    )
                }
            }
            if (sdkContext.isFileLogEnabled) {
                printInfo("同步${fishingId}回捞失败状态成功")
            }
        } catch (e: Exception) {
            sdkContext.reportError(
                "同步$fishingId" + "回捞失败状态出错, ${e.javaClass.name}:${e.message}",
                e
            )
        }
    }

    // 执行文件上报
    private suspend fun uploadLogFile(
        sdkContext: FishingScope,
        deviceId: String,
        ppApp: Int,
        file: File,
        reportType: Int,
        uploadInfo: UploadInfo?
    ): HttpResponse? {
        if (sdkContext.isFileLogEnabled) {
            printInfo("上传压缩后日志文件开始, 文件路径:${file.path}, uploadInfo:$uploadInfo")
        }

        val httpClient = sdkContext.httpClient
        // Returning null makes callers treat the file as not uploaded, so fishingLog keeps it for
        // a later run.
        if (httpClient == null) {
            sdkContext.reportError(
                "上传压缩后日志文件失败, 因为 httpClient 为空, 请确认是否在初始化日志SDK之前调用了LoggingXFacade.setHttpClient()"
            )
            return null
        }

        try {
            return withContext(Dispatchers.IO) {
                // Uploads go to uploadBaseUrl, which is kept separately from the baseUrl used for
                // the config and failure requests.
                val uploadUrl = sdkContext.uploadBaseUrl +
                        "/owl-client-admin/app_fish_config/upload/v2" +
                        "?device_id=" + deviceId +
                        "&pp_app=" + ppApp

                // LinkedHashMap keeps report_type ahead of app_file in insertion order.
                val params: MutableMap<String, String> = LinkedHashMap()
                // 0 comes from processFishingFiles, 1 from initiativeFishingLog.
                params["report_type"] = reportType.toString()
                if (uploadInfo != null) {
                    // app_file is sent only when there is an UploadInfo whose JSON is non-empty;
                    // initiative uploads pass none.
                    val uploadInfoString = Encoder.toJson(uploadInfo)
                    if (!uploadInfoString.isNullOrEmpty()) {
                        params["app_file"] = uploadInfoString
                    }
                }

                // Sends the zip with the form fields and no headers; the numeric arguments are
                // passed through as given.
                val responseData = httpClient.uploadHttp(
                    file,
                    uploadUrl,
                    null,
                    params,
                    10000,
                    2,
                    1000
                )

                // An unparseable response becomes null, which callers count as a failed upload
                // just like a network error.
                val uploadResponse = try {
                    Encoder.gson.fromJson(responseData, HttpResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (sdkContext.isFileLogEnabled) {
                    printInfo("上传压缩后日志文件结束, 文件名称:${file.name}, uploadResponse:$uploadResponse, uploadInfo:$uploadInfo")
                }
                uploadResponse
            }
        } catch (e: Exception) {
            sdkContext.reportError("上传压缩后日志文件出错, ${e.javaClass.name}:${e.message}, 文件路径:${file.path}, uploadInfo:$uploadInfo", e)
            return null
        }
    }

    /**
     * Zips one source into target and returns target, or returns null after reporting the error.
     */
    private fun compressLogFile(
        sdkContext: FishingScope,
        source: File,
        target: File
    ): File? {
        if (sdkContext.isFileLogEnabled) {
            printInfo("压缩日志文件开始, ${source.name}, ${source.length()}byte")
        }
        return try {
            // A stale zip from an earlier attempt is removed before writing the new one.
            if (target.exists()) {
                FileUtils.deleteRecursively(target)
            }
            FileUtils.zipFile(target, source)

            if (sdkContext.isFileLogEnabled) {
                printInfo("压缩日志文件结束, ${target.name}, ${target.length()}byte")
            }
            target
        } catch (e: Exception) {
            sdkContext.reportError(
                "压缩日志文件出错, ${e.javaClass.name}:${e.message}, 文件路径: ${source.name}, 文件大小: ${source.length()}byte",
                e
            )
            // Removes any partly written zip so that a failed compression leaves no stray file in
            // the folder.
            FileUtils.deleteRecursively(target)
            null
        }
    }
}
