/*
 * Writes any string to the Android debug log under the fixed tag "log", after an optional prefix.
 */
package com.dorvador.sdk.mediation.util

import android.util.Log

fun String.logMessage(prefix: String = ""){
    // With the default empty prefix, the logged text still starts with one space.
    Log.d("log", "$prefix $this")
}
