/*
 * Suspending fetches for three remote configuration sets, each read back as a string. Two of the
 * fetches return a Boolean, and two of the sets can be cleared.
 */
package com.dorvador.sdk.mediation

import android.content.Context

interface RemoteConfiguration {
    suspend fun fetch(context: Context): Boolean

    fun getString(): String

    suspend fun fetchAmazonConfig(context: Context)

    fun getStringAmzpp(): String

    suspend fun clearAmazonConfig()

    suspend fun fetchTargetingConfig(context: Context): Boolean

    fun getStringTargeting(): String
    suspend fun clearTargetingConfig()

}
