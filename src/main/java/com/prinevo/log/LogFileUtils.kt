/*
 * Maintains a directory of .xlog log files. It pulls a digit string out of a file name and packs
 * non-empty xlog files into one zip. It also prunes the directory by file age, free internal
 * storage and total directory size. cleanLoggerFile runs the pruning on an IO coroutine in
 * GlobalScope, so it returns at once and its deletions finish later. Day comparisons go through
 * yyyyMMdd integers in the device's default time zone.
 */
package com.prinevo.log

import android.os.Environment
import android.os.StatFs

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogFileUtils {
    companion object {
        /**
         * 根据文件名将其中的年份、月份和日期单独取出作为后续判断文件的使用日期
         *
         * @param fileName 文件名
         * @return 文件对应日期
         */
        fun getDateFromFileName(fileName: String): String {
            // Only the first run of digits is taken. For example, "app_12_3.xlog" gives "12", and
            // a name with no digits gives an empty string.
            val pattern = Pattern.compile("\\d+")
            val matcher = pattern.matcher(fileName)
            var date = ""
            if (matcher.find()) {
                date = matcher.group(0)
            }
            return date
        }

        /**
         * 把指定文件列表中的文件进行打包，
         * 只打包非空的xlog日志文件
         *
         * @param files   日志文件列表
         * @param zipFile zip包存放目录
         */
        @Throws(IOException::class)
        fun zipLogFiles(files: List<File>, zipFile: File) {
            // Returning before the stream opens means no zip file is created or truncated for an
            // empty list.
            if (files.isEmpty()) {
                return
            }

            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { out ->
                files.forEach { file ->
                    if (file.length() > 0 && file.name.endsWith(".xlog", true)) {
                        file.inputStream().use { fi ->
                            BufferedInputStream(fi).use { origin ->
                                val entry = ZipEntry(file.name)
                                out.putNextEntry(entry)
                                // Each entry is ended by the next putNextEntry or by the final
                                // close from use.
                                origin.copyTo(out, 1024)
                            }
                        }
                    }
                }
                out.flush()
            }
        }

        /**
         * 清除日志，删除超过7天的xlog日志；
         * 目录大于100M时，再删除7天内今天以前的文件，
         * 如果还大于100M，则全部删除
         */
        @DelicateCoroutinesApi
        fun cleanLoggerFile(fileDir: String) {
            GlobalScope.launch(Dispatchers.IO) {
                val file = File(fileDir)
                if (!file.isDirectory) {
                    return@launch
                }
                val files = file.listFiles()
                // The array is listed once up front. Later passes reuse it, so it still holds
                // files already deleted here, and deleting those again just returns false.
                files?.forEach { f ->
                    if (isLogFile(f) && System.currentTimeMillis() - f.lastModified() > OUT_DAYS_IN_MS) {
                        f.delete()
                    }
                }
                // 剩余内部存储空间不足1G关闭日志写入文件
                if (getRemainInternalStorageSize() < MIN_SIZE_BYTE) {
                    LoggerManager.setLoggable(false)
                    // Every listed entry is deleted here, not only xlog files. A non-empty
                    // subdirectory survives, because File.delete cannot remove it.
                    files?.forEach { f ->
                        f.delete()
                    }
                } else {
                    if (getFileSize(file) > MAX_SIZE_BYTE) {
                        val currentDay = System.currentTimeMillis()
                        files?.forEach { f ->
                            if (fileInDate(currentDay - OUT_DAYS_IN_MS, currentDay - ONE_DAY_IN_MS, f.lastModified())) {
                                f.delete()
                            }
                        }
                        if (getFileSize(file) > MAX_SIZE_BYTE) {
                            // This last resort empties the directory recursively but keeps the
                            // directory itself.
                            deleteAllFiles(file)
                        }
                    }
                }
            }
        }

        /**
         * 判断目标日期是否在起止日期内， 如果在该范围内则可删除
         */
        fun fileInDate(start: Long, end: Long, target: Long): Boolean {
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
            // Comparing yyyyMMdd integers compares calendar days and ignores time of day. The
            // integers order correctly because the fields are zero-padded and the year comes
            // first.
            val compareStart = simpleDateFormat.format(Date(start)).toInt()
            val compareEnd = simpleDateFormat.format(Date(end)).toInt()
            val compareTarget = simpleDateFormat.format(Date(target)).toInt()
            return compareTarget in compareStart..compareEnd
        }

        /**
         * 确定是否是 xlog 文件
         */
        fun isLogFile(file: File): Boolean {
            return file.name.endsWith(".xlog", true)
        }

        /**
         * 计算文件或目录的总大小
         */
        private fun getFileSize(dir: File): Long {
            var totalSize = 0L
            if (dir.isDirectory) {
                dir.listFiles()?.forEach {
                    // Subdirectories are summed recursively, so nested files count toward the
                    // limit.
                    totalSize += if (it.isDirectory) {
                        getFileSize(it)
                    } else {
                        it.length()
                    }
                }
            } else {
                totalSize = dir.length()
            }
            return totalSize
        }

        @Suppress("DEPRECATION")
        private fun getRemainInternalStorageSize(): Long {
            val stat = StatFs(Environment.getDataDirectory().path)// 获取data的目录
            // availableBlocksLong counts only blocks usable by the app, not the reserved ones. The
            // Long multiplication avoids overflow on large volumes.
            return stat.blockSizeLong * stat.availableBlocksLong// 获取系统剩余的空间,=一块区域的大小（字节）*可用区域的数量
        }

        private fun deleteAllFiles(root: File) {
            try {
                // A null listing ends the call. Children are removed before their directory, so
                // the directory is empty when its own delete runs.
                for (f in root.listFiles() ?: return) {
                    if (f.isDirectory) {
                        deleteAllFiles(f)
                    } else if (!f.exists()) {
                        continue
                    }
                    f.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * These are Int constants and widen to Long when compared. 1024^3 is 1,073,741,824 and
         * seven days is 604,800,000 ms, both below Int.MAX_VALUE.
         */
        private const val MIN_SIZE_BYTE = 1024 * 1024 * 1024
        private const val MAX_SIZE_BYTE = 100 * 1024 * 1024
        private const val OUT_DAYS_IN_MS = 7 * 24 * 60 * 60 * 1000
        private const val ONE_DAY_IN_MS = 24 * 60 * 60 * 1000
    }
}
