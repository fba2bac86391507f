package com.dorvador.sdk.mediation

/** Returns true once more than [refreshTime] minutes (default 180) have passed since [timestamp]. */
internal fun checkRefreshTime(refreshTime: Int?, timestamp: Long): Boolean {

    val time = refreshTime ?: 3 * 60

    val currentTime = System.currentTimeMillis()

    // The default 180 minutes is 10,800,000 ms; exactly equal still counts as fresh.
    if (currentTime - timestamp > time * 60 * 1000) {
        return true
    }
    return false
}
