/*
 * Checks that setting the server time an hour ahead moves ModuleRegistry's clock by that hour,
 * within a second. It also checks that instance.currentTime trails currentTimeMillis by at most a
 * second. The finally block resets the offset.
 */
package app.device2

import org.junit.Assert.assertTrue
import org.junit.Test

class ModuleRegistryTest {
    @Test
    fun clockFollowsTheServerTime() {
        val hour = 3_600_000L
        ModuleRegistry.setServerTime(System.currentTimeMillis() + hour)
        try {
            val skew = ModuleRegistry.clock.nowMillis() - System.currentTimeMillis()
            assertTrue(skew in hour - 1000..hour + 1000)
            assertTrue(ModuleRegistry.instance.currentTime() - ModuleRegistry.currentTimeMillis() in -1000..0)
        } finally {
            ModuleRegistry.setServerTime(System.currentTimeMillis())
        }
    }
}
