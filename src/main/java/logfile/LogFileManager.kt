/*
 * Manages the .xlog files in a log directory: trimming them by age and/or total size according to
 * a DiskCacheStrategy, deleting expired ones, listing them, and choosing those that cover a time
 * range. Every operation first narrows the listing with isXlogFile, so other files are never
 * counted or removed. trimLogDir and listXlogFilesByDate both order files oldest-first by
 * lastModified, and their decisions depend on that order. Each String overload only wraps the path
 * in a File.
 */
package logfile

import com.prinevo.logging.common.enums.DiskCacheStrategy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LogFileManager {

    companion object {

        /**
         * 裁剪日志目录内的文件大小，删除修改时间较早的文件，让大小在限定范围内
         */
        fun trimLogDir(
            logDir: File,
            maxSize: Long,
            timeMillis: Long,
            cacheStrategy: DiskCacheStrategy
        ) {
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // case is handled as an empty directory.
            val files = logDir.listFiles() ?: emptyArray()
            val logFiles = files.filterTo(ArrayList<File>()) {
                this.isXlogFile(it)
            }
            if (logFiles.isEmpty()) {
                return
            }
            // Only .xlog files count toward the total that is compared with maxSize.
            var totalSize = logFiles.sumOf { it.length() }
            // Oldest-first order lets the loop below delete from the old end and stop at the first
            // file that does not qualify.
            logFiles.sortWith(Comparator { o1, o2 ->
                o1.lastModified().compareTo(o2.lastModified())
            })
            for (file in logFiles) {
                val fileSize = file.length()
                // Example for the combined strategy: with maxSize 100 and files of 60 then 50
                // bytes (total 110), the older file is deleted only if it is also expired; the
                // total then drops to 50, and the next file is no longer over the size limit, so
                // the loop stops.
                val isExpired = System.currentTimeMillis() - file.lastModified() > timeMillis
                val isOutOfSize = totalSize > maxSize
                // Any strategy other than the two named ones requires a file to be both expired
                // and over the size limit.
                val isTrimming = when (cacheStrategy) {
                    DiskCacheStrategy.LIMIT_BY_CACHE_TIME_DURATION -> {
                        isExpired
                    }

                    DiskCacheStrategy.LIMIT_BY_CACHE_SPACE_SIZE -> {
                        isOutOfSize
                    }

                    else -> {
                        isExpired && isOutOfSize
                    }
                }
                if (!isTrimming) {
                    // Stopping is enough because newer files cannot be more expired, and the
                    // running total only shrinks, so no later file would qualify either.
                    break
                }
                FileUtils.deleteRecursively(file)
                totalSize = totalSize.minus(fileSize)
            }
        }

        fun trimLogDir(
            logDirPath: String,
            maxSize: Long,
            timeMillis: Long,
            cacheStrategy: DiskCacheStrategy
        ) {
            this.trimLogDir(File(logDirPath), maxSize, timeMillis, cacheStrategy)
        }

        /**
         * 删除超过一定时间的日志目录内的文件
         */
        fun deleteExpired(logDir: File, timeMillis: Long) {
            // This runs the generic cleanup restricted to .xlog files; a timeMillis of zero or
            // less removes all of them.
            FileUtils.cleanDir(logDir, timeMillis) { this.isXlogFile(it) }
        }

        fun deleteExpired(logDirPath: String, timeMillis: Long) {
            this.deleteExpired(File(logDirPath), timeMillis)
        }

        fun listXlogFiles(logDir: File): List<File>? {
            // This returns null when the directory cannot be listed, whereas listXlogFilesByDate
            // returns an empty list in that case.
            return logDir.listFiles()?.filter { this.isXlogFile(it) }
        }

        fun listXlogFiles(logDirPath: String): List<File>? {
            return this.listXlogFiles(File(logDirPath))
        }

        fun listXlogFilesByDate(logDir: File, timeStart: Long, timeEnd: Long): List<File> {
            val filter = mutableListOf<File>()
            val files = logDir.listFiles() ?: emptyArray()
            if (files.isNotEmpty()) {
                // yyyyMMdd keys parsed as Long keep calendar order because the fields are
                // fixed-width and most-significant first, so an inclusive range check on days
                // works.
                val dayFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                val dateStart = dayFormat.format(Date(timeStart)).toLong()
                val dateEnd = dayFormat.format(Date(timeEnd)).toLong()
                val filterFiles = files.filterTo(ArrayList<File>()) {
                    // This coarse pass keeps .xlog files last modified on any day from the start
                    // day through the end day, inclusive.
                    this.isXlogFile(it) && dayFormat.format(it.lastModified()).toLong() in dateStart..dateEnd
                }
                if (filterFiles.isNotEmpty()) {
                    filterFiles.sortWith(Comparator { o1, o2 ->
                        o1.lastModified().compareTo(o2.lastModified())
                    })
                    val hourFormat = SimpleDateFormat("yyyyMMddHH", Locale.CHINA)
                    val timeStartKey = hourFormat.format(Date(timeStart)).toLong()
                    val timeEndKey = hourFormat.format(Date(timeEnd)).toLong()
                    // Each file is taken to cover the span from the previous file's modification
                    // time to its own; the first file starts at the epoch, so for it effectively
                    // only the modification-hour check matters.
                    var timeStartCreate = 0L
                    filterFiles.forEach {
                        val timeEndModify = it.lastModified()
                        val timeStartCreateKey = hourFormat.format(timeStartCreate).toLong()
                        val timeEndModifyKey = hourFormat.format(timeEndModify).toLong()
                        // This is an interval-overlap test at hour granularity: with start hour 10
                        // and end hour 12, a file spanning hours 8–11 or 12–14 is kept, but one
                        // spanning 13–15 is not.
                        if (timeStartCreateKey <= timeEndKey && timeEndModifyKey >= timeStartKey) {
                            // 文件的创建时间早于日志的结束时间，且文件的修改时间晚于日志的开始时间，
                            // 认为文件包含在日志的时间段内
                            filter.add(it)
                        }
                        // The next file's start is carried from this file's modification time
                        // whether or not this file was kept.
                        timeStartCreate = timeEndModify
                    }
                }
            }
            // An empty list is returned when the directory is unreadable or nothing overlaps.
            return filter
        }

        fun listXlogFilesByDate(logDirPath: String, timeStart: Long, timeEnd: Long): List<File> {
            return this.listXlogFilesByDate(File(logDirPath), timeStart, timeEnd)
        }

        fun isXlogFile(file: File): Boolean {
            // The match ignores case, so "A.XLOG" also counts.
            return file.name.endsWith(".xlog", true)
        }
    }
}
