/*
 * Turns a JSON string into single-line Base64 text by Deflate-compressing its UTF-8 bytes, XOR-ing
 * them with a repeating key and encoding the result. Decoding reverses those steps in the opposite
 * order and parses a Gson JsonObject. Both directions need the same key.
 */
package com.dorvador.sdk.mediation.remote_config

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import java.util.zip.Inflater

object EncryptionUtil {

    private fun xorEncrypt(data: ByteArray, key: String): ByteArray {
        val encryptedData = ByteArray(data.size)
        for (i in data.indices) {
            // The key repeats by index modulo its length, so a 3-character key reuses its
            // characters at bytes 0, 3 and 6. An empty key makes the modulo throw
            // ArithmeticException on non-empty data.
            encryptedData[i] = (data[i].toInt() xor key[i % key.length].code).toByte()
        }
        return encryptedData
    }

    private fun xorDecrypt(data: ByteArray, key: String): ByteArray {
        return xorEncrypt(data, key) // XOR encryption is reversible
    }

    private fun compress(input: String): ByteArray {
        val inputBytes = input.toByteArray(StandardCharsets.UTF_8)
        val deflater = Deflater()
        deflater.setInput(inputBytes)
        deflater.finish()

        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        // Each deflate call writes at most 1024 bytes, so the loop repeats until all finished
        // input is drained.
        while (!deflater.finished()) {
            val count = deflater.deflate(buffer)
            outputStream.write(buffer, 0, count)
        }
        deflater.end()
        return outputStream.toByteArray()
    }

    private fun decompress(input: ByteArray): String {
        val inflater = Inflater()
        inflater.setInput(input)

        val outputStream = ByteArrayOutputStream()
        var bufferSize = input.size / 4
        // For example, a 2000-byte input gives 500, which is raised to 1024, and a 40000-byte
        // input gives 10000, which is lowered to 8192.
        bufferSize = bufferSize.coerceIn(1024, 8192) // Start between 1KiB and 8KiB

        try {
        while (!inflater.finished()) {
            val buffer = ByteArray(bufferSize)
            val count = inflater.inflate(buffer)
            outputStream.write(buffer, 0, count)

            // Adjust buffer size dynamically
            if (count == bufferSize) {
                // A full 1024 buffer grows to 1536, and a full 8192 buffer grows to 12288 before
                // the clamp below brings it back to 8192.
                bufferSize = (bufferSize * 1.5).toInt() // Increase buffer if it was fully utilized
            } else if (count < bufferSize / 2) {
                bufferSize = (bufferSize * 0.75).toInt() // Decrease buffer if it was underutilized
            }

            bufferSize = bufferSize.coerceIn(1024, 8192)
        }
        } finally {
            // Runs even when inflate throws DataFormatException on malformed input.
            inflater.end()
        }
        return outputStream.toString(StandardCharsets.UTF_8.name())
    }

    fun encryptAndCompress(jsonString: String, key: String): String {
        val compressedData = compress(jsonString)
        val encryptedData = xorEncrypt(compressedData, key)
        return android.util.Base64.encodeToString(encryptedData, android.util.Base64.NO_WRAP)
    }

    fun decryptAndDecompress(encodedString: String, key: String): JsonObject? {
        val encryptedData = android.util.Base64.decode(encodedString, android.util.Base64.DEFAULT)
        val decryptedData = xorDecrypt(encryptedData, key)
        val jsonString = decompress(decryptedData)
        // asJsonObject throws IllegalStateException if the top-level JSON value is not an object.
        return JsonParser.parseString(jsonString).asJsonObject
    }
}
