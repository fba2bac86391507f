/*
 * Builds 26-character IDs from 10 Crockford base32 characters of the current millisecond time
 * followed by 16 characters from 80 SecureRandom bits. The alphabet is in ascending ASCII order,
 * so fixed-width time prefixes sort chronologically.
 */
package com.dorvador.sdk.mediation.analytics

import java.security.SecureRandom

internal object ULID {
  // Crockford base32 alphabet
  private const val ENCODING_CHARS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
  private const val SHIFT = 5
  private const val MASK: Long = 0x1f

  private val secureRandom = SecureRandom()

  fun generate(): String {
    val timeStamp = System.currentTimeMillis()
    val randomPart = ByteArray(10)
    secureRandom.nextBytes(randomPart)

    return encodeTime(timeStamp) + encodeRandom(randomPart)
  }

  private fun encodeTime(timeStamp: Long): String {
    var ts = timeStamp
    val cs = CharArray(10)
    // Fills from the right, five bits per character, and keeps only the low 50 bits; for example,
    // a timestamp of 33 gives 0000000011.
    for (i in 9 downTo 0) {
      cs[i] = ENCODING_CHARS[(ts and MASK).toInt()]
      ts = ts ushr SHIFT
    }
    return String(cs)
  }

  private fun encodeRandom(randomPart: ByteArray): String {
    val cs = CharArray(16)
    var i = 0
    for (j in randomPart.indices step 5) {
      var l = 0L
      // bytes past the end of the array count as zero
      for (k in 0 until 5) {
        l = l or (((randomPart.getOrNull(j + k)?.toLong() ?: 0L) and 0xff) shl ((4 - k) * 8))
      }
      for (k in 0 until 8) {
        // A shift of 35 takes the top five of the 40 bits, and each step moves down to a shift of
        // 0.
        cs[i + k] = ENCODING_CHARS[((l ushr (35 - k * 5)) and MASK).toInt()]
      }
      i += 8
    }
    return String(cs)
  }
}
