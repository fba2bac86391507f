package com.dorvador.sdk.mediation.util

import android.util.Log

/**
 * Writes a debug line through [sdkDebugLog].
 */
fun sdkLog(tag: String, message: String) = sdkDebugLog(tag, message)

/**
 * The SDK's debug logger itself, for callers that take it as a function.
 */
fun sdkLog(): (String, String) -> Unit = sdkDebugLog

/**
 * Writes [message] to the debug log under [tag].
 */
fun logWithTag(tag: String, message: String) {
    Log.d(tag, message)
}

/**
 * Writes [message] to the error log under [tag].
 */
fun logError(message: String, tag: String) {
    Log.e(tag, message)
}
