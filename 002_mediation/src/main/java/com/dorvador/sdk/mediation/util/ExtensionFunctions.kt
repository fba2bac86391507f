package com.dorvador.sdk.mediation.util

import android.util.Log

/**
 * Print current string value with or without prefix given in parameter.
 */
fun String.log(prefix: String? = "") {
    // A null prefix prints as "null"; the empty default leaves a leading space.
    Log.d("log", "$prefix $this")
}
