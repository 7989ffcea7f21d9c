/*
 * Round-trips non-ASCII text: encrypt returns Base64 without line breaks, which is decoded to
 * bytes before decrypt takes it with the same key.
 */
package app.net

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AesUtilsTest {
    @Test
    fun decryptGivesBackWhatEncryptTookIn() {
        val encrypted = AesUtils.encrypt("门店 42", "secret")
        assertEquals("门店 42", AesUtils.decrypt(Base64.decode(encrypted, Base64.NO_WRAP), "secret"))
    }
}
