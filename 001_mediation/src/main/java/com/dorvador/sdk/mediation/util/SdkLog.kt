/*
 * Holds a module-internal lambda that sends a caller-chosen tag and message to the Android debug
 * log.
 */
package com.dorvador.sdk.mediation.util

import android.util.Log

internal val sdkDebugLog: (String, String) -> Unit = { tag, message ->
    Log.d(tag, message)
}
