package com.dorvador.sdk.mediation.util

import android.util.Log

/**
 * Prints an event under the given name, with the same tag as [String.log].
 */
fun log(event: String, name: String = "") {
    Log.d("log", "$name $event")
}
