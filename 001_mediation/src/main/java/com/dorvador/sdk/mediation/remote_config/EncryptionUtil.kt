/*
 * Decodes a fetched config string into a Gson JsonObject by Base64-decoding it, XORing it with a
 * fixed key, inflating it and parsing the UTF-8 text as JSON. No step catches its own errors, so
 * callers must.
 */
package com.dorvador.sdk.mediation.remote_config

import android.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.DataFormatException
import java.util.zip.Inflater

internal object EncryptionUtil {

    // Config payload: Base64 text, XOR-ed with the key, then deflate-compressed JSON.
    fun decodeConfig(encodedString: String): JsonObject {
        val key = "CONFIG_XOR_KEY_PLACEHOLDER"
        val encryptedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        // Byte i is XORed with key character i modulo the key length, and toByte below cuts the
        // int result back to 8 bits.
        val xorBytes = encryptedBytes.mapIndexed { index, byte ->
            byte.toInt() xor key[index % key.length].code
        }

        val compressedBytes = xorBytes.map { it.toByte() }.toByteArray()

        val inflater = Inflater()
        inflater.setInput(compressedBytes)
        val outputStream = ByteArrayOutputStream()

        // Buffer size adapts to how much each inflate call produced, kept within 1..8 KiB.
        var buffer = (compressedBytes.size / 4).coerceIn(1024, 8192)

        try {
        while (!inflater.finished()) {
            val out = ByteArray(buffer)
            val res = inflater.inflate(out)
            // No output while the inflater needs input or a dictionary means the data is
            // truncated, and without this throw the loop would spin forever.
            if (res == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                inflater.end()
                throw DataFormatException("Incomplete compressed config")
            }
            outputStream.write(out, 0, res)
            // Example: a 20000-byte input starts at 5000. A full read grows the buffer to 7500,
            // and a 2000-byte read shrinks it to 3750.
            if (res == buffer) {
                buffer = (buffer * 1.5).toInt()
            } else if (res < buffer / 2) {
                buffer = (buffer * 0.75).toInt()
            }
            buffer = buffer.coerceIn(1024, 8192)
        }
        } finally {
            inflater.end()
        }

        val jsonString = outputStream.toString(StandardCharsets.UTF_8.name())
        return JsonParser.parseString(jsonString).asJsonObject
    }
}
