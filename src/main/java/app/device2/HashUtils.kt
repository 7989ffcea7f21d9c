package app.device2

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException

object HashUtils {

    /**
     * Returns null when hashing throws.
     */
    fun md5(source: String): String? {
        return try {
            hash(source, "MD5")
        } catch (e: Exception) {
            null
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun hash(source: String, algorithm: String): String {
        val sourceBytes = source.toByteArray(Charset.forName("UTF-8"))
        val digest = java.security.MessageDigest.getInstance(algorithm)
        val targetBytes = digest.digest(sourceBytes)
        // BigInteger drops leading zero digits, so a digest starting 0x0f prints as "f…". Padding
        // restores two hex chars per digest byte (32 for an MD5).
        var result = BigInteger(1, targetBytes).toString(16)
        while (result.length < targetBytes.size * 2) {
            result = "0$result"
        }
        return result
    }
}
