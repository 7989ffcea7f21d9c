/*
 * Parses config-center replies with Gson and checks when an APM degrade entry applies to the
 * running app, then checks how VersionParser turns version strings into numeric codes.
 */
package com.prinevo.configcenter

import com.google.gson.Gson
import com.prinevo.apm.bean.DegradeAPM
import com.prinevo.configcenter.model.AppConfigData
import com.prinevo.configcenter.utils.VersionParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigCenterTest {
    private val gson = Gson()

    /** An entry of the config center's reply, as the APM degrade config reads it. */
    private fun degrade(entry: String): DegradeAPM {
        // The entry is nested under info.apm; appConfig["apm"] is serialized back to JSON and
        // parsed as DegradeAPM.
        val reply = gson.fromJson("""{"info":{"apm":$entry},"gray":"0","version":"7"}""", AppConfigData::class.java)
        assertEquals("7", reply.version)
        return gson.fromJson(gson.toJson(reply.appConfig["apm"]), DegradeAPM::class.java)
    }

    @Test
    fun aDegradeEntryAppliesOnlyToItsPlatformOsAndVersions() {
        val applies = degrade("""{"platform":"10","os_versions":["35"],"app_max_version":"1.0.0","block_collection_threshold":300,"is_err_exception_degrade":true}""")
        assertTrue(applies.checkAll())
        assertEquals(300, applies.blockCollectionThreshold)
        assertTrue(applies.isErrExceptionDegrade)
        // Each of these fails exactly one condition: another platform, an OS list without the
        // running level (which the first entry shows to be 35), or a minimum app version above the
        // app's.
        assertFalse(degrade("""{"platform":"20","os_versions":["35"]}""").checkAll())
        assertFalse(degrade("""{"platform":"10","os_versions":["29","30"]}""").checkAll())
        assertFalse(degrade("""{"platform":"10","app_min_version":"2.1"}""").checkAll())
        // the app's version code (the manifest's, 10000 for 1.0.0) meets a minimum of "1.0.0"
        assertTrue(degrade("""{"platform":"10","app_min_version":"1.0.0"}""").checkAll())
        // no condition at all: never applies
        assertFalse(degrade("""{"platform":"10"}""").checkAll())
    }

    @Test
    fun versionsParseToCodes() {
        // A plain number is taken as it is; the dotted cases fit major*10000 + minor*100 + patch,
        // so 3.1.5 gives 30105 and 3.1 gives 30100, while a non-numeric string or null gives 0.
        assertEquals(30105, VersionParser.parse("30105"))
        assertEquals(30105, VersionParser.parse("3.1.5"))
        assertEquals(30100, VersionParser.parse("3.1"))
        assertEquals(0, VersionParser.parse("v3"))
        assertEquals(0, VersionParser.parse(null))
    }
}
