package logfile

import com.prinevo.logging.common.enums.DiskCacheStrategy
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class LogFileManagerTest {
    private val day = 24 * 3600_000L

    /** Three 1000-byte logs, 3, 2 and 1 days old, trimmed to [space] bytes and [hours]. */
    private fun trim(strategy: DiskCacheStrategy, space: Long, hours: Long): List<String> {
        val dir = Files.createTempDirectory("trim").toFile()
        for (age in 3 downTo 1) {
            dir.resolve("acme_$age.xlog").apply { writeBytes(ByteArray(1000)); setLastModified(System.currentTimeMillis() - age * day) }
        }
        dir.resolve("notes.txt").apply { writeText("kept"); setLastModified(0) }
        LogFileManager.trimLogDir(dir, space, hours * 3600_000L, strategy)
        return dir.list()!!.sorted()
    }

    @Test
    fun eachStrategyRemovesTheOldestFilesPastItsLimits() {
        val newest = listOf("acme_1.xlog", "notes.txt")
        val twoNewest = listOf("acme_1.xlog", "acme_2.xlog", "notes.txt")
        assertEquals(newest, trim(DiskCacheStrategy.LIMIT_BY_CACHE_SPACE_SIZE, 1500, 60))
        assertEquals(twoNewest, trim(DiskCacheStrategy.LIMIT_BY_CACHE_TIME_DURATION, 1500, 60))
        // automatic: a file goes only while the logs are over the space and it is past the age
        assertEquals(twoNewest, trim(DiskCacheStrategy.AUTOMATIC, 1500, 60))
        assertEquals(twoNewest, trim(DiskCacheStrategy.AUTOMATIC, 2500, 36))
        assertEquals(newest, trim(DiskCacheStrategy.AUTOMATIC, 1500, 36))
    }
}
