/*
 * Holds static helpers for removing old entries from a directory, deleting files or folders,
 * taking a file's base name, and writing files into a zip archive. cleanDir looks at the top-level
 * entries of a directory, lets an optional filter exclude some of them, and passes the rest to
 * deleteRecursively. zipFile wraps its single source in a list and hands it to zipFiles. No state
 * is kept between calls.
 */
package logfile

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class FileUtils {
    companion object {
        fun cleanDir(dir: File, timeMillis: Long, filter: ((File) -> Boolean)?) {
            if (!dir.isDirectory) {
                return
            }
            dir.listFiles()?.forEach {
                // With a null filter the safe call yields null, which is not equal to false, so
                // every entry is considered; only an explicit false from the filter skips an
                // entry.
                val skip = filter?.invoke(it) == false
                if (skip) {
                    return@forEach
                }
                // A timeMillis of zero or less deletes every entry that passes the filter,
                // whatever its age; with 86400000 only entries last modified more than a day ago
                // are deleted.
                if (timeMillis > 0) {
                    val expired = System.currentTimeMillis() - it.lastModified() > timeMillis
                    if (expired) {
                        deleteRecursively(it)
                    }
                } else {
                    deleteRecursively(it)
                }
            }
        }

        fun cleanDir(dirPath: String, timeMillis: Long, filter: ((File) -> Boolean)?) {
            cleanDir(File(dirPath), timeMillis, filter)
        }

        fun deleteRecursively(f: File?) {
            if (f == null) {
                return
            }
            try {
                if (f.isDirectory) {
                    // Children go first because File.delete cannot remove a directory that still
                    // has contents; a null listing, as for an unreadable directory, just skips
                    // this step.
                    f.listFiles()?.forEach { deleteRecursively(it) }
                }
                // The Boolean result is ignored, and exceptions are printed rather than rethrown,
                // so callers get no signal when an entry stays on disk.
                f.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun getBaseName(file: File?): String? {
            if (file == null) {
                return null
            }
            var fileName = file.name
            // This cuts at the first dot, so "a.b.xlog" becomes "a" and ".hidden" becomes an empty
            // string.
            val extIndex = fileName.indexOf(".")
            if (extIndex >= 0) {
                fileName = fileName.substring(0, extIndex)
            }
            return fileName
        }


        @Throws(IOException::class)
        fun zipFile(zipFile: File?, srcFile: File?): File? {
            if (zipFile == null || srcFile == null) {
                return null
            }
            return zipFiles(zipFile, listOf(srcFile))
        }

        @Throws(IOException::class)
        fun zipFiles(zipFile: File?, srcFiles: List<File>?): File? {
            // A null target or a null or empty source list returns null before any output file is
            // created.
            if (zipFile == null || srcFiles.isNullOrEmpty()) {
                return null
            }
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { out ->
                for (srcFile in srcFiles) {
                    FileInputStream(srcFile).use {
                        BufferedInputStream(it).use { input ->
                            out.putNextEntry(ZipEntry(srcFile.name))
                            input.copyTo(out, 1024)
                        }
                    }
                }
                // Leaving the use block closes the stream, which finishes the archive; the
                // previous entry is closed implicitly by each putNextEntry and by that close.
                out.flush()
            }
            return zipFile
        }
    }
}
