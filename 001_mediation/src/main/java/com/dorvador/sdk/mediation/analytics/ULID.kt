/*
 * Builds a 26-character identifier from a shared SecureRandom and the millisecond clock: ten clock
 * characters, then sixteen from ten random bytes, all from one 32-symbol alphabet.
 */
package com.dorvador.sdk.mediation.analytics

import java.security.SecureRandom

object ULID {
    private val random = SecureRandom()

    fun generate(): String {
        val timestamp = System.currentTimeMillis()
        val randomBytes = ByteArray(10).apply { random.nextBytes(this) }

        return buildString {
            // Timestamp as 10 Crockford Base32 characters
            val encodedChars = CharArray(10)
            var timestampLong = timestamp
            // Fills right to left, five bits each, so the last character holds the lowest clock
            // bits.
            for (i in 9 downTo 0) {
                encodedChars[i] = Base32Chars[(timestampLong and 0x1F).toInt()]
                timestampLong = timestampLong ushr 5
            }
            append(String(encodedChars))

            // Randomness: 10 random bytes as 16 Base32 characters, 5 bytes per 8 characters
            for (i in 0..9 step 5) {
                val bytes = (0..4).map { j ->
                    (randomBytes.getOrNull(i + j)?.toLong() ?: 0L) and 0xFF shl (4 - j) * 8
                }.reduce { acc, b -> acc or b }

                for (j in 0..7) {
                    // Shifts of 35, 30, down to 0 read the 40-bit group from the top, so j = 0
                    // takes bits 39 to 35.
                    append(Base32Chars[(bytes ushr (35 - j * 5) and 0x1F).toInt()])
                }
            }
        }
    }

    private const val Base32Chars = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
}
