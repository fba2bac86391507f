package com.dorvador.sdk.mediation.dorvador

import java.io.IOException

/**
 * Runs [block] and returns its result, or null when it fails with an [IOException].
 */
suspend fun <T> suspendSafeExecute(block: suspend () -> T): T? {
    return try {
        block()
    } catch (e: IOException) {
        null
    }
}
