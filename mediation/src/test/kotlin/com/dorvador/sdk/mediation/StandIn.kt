package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import com.dorvador.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path

/** One stand-in server for the whole run, on a free loopback port. */
internal var server: StandInServer? = null

/** The stand-in server that Sdk.start() started (its tracker calls, events). */
internal val standIn: StandInServer get() = server!!

/**
 * The stand-in server with nothing served and nothing recorded, the SDK's remote-config and Liftoff RTB settings
 * pointed at it, and no stored config.
 */
internal fun startStandIn(context: Context): StandInServer {
    val s = server ?: StandInServer(EncryptionUtils.getSecretKey(context)).start(0).also { server = it }
    s.mainConfig = null; s.targetingConfig = null; s.amzppConfig = null
    s.mainConfigStatus = 200; s.sdklogStatus = 200
    listOf(s.mainConfigRequests, s.legacyRequests, s.targetingRequests, s.amzppRequests).forEach { it.set(0) }
    s.trackers.clear()
    s.adRequests.clear()
    s.bidRequests.clear()
    s.clearEvents()
    System.setProperty("dorvador.configOrigin", s.origin())
    System.setProperty("dorvador.liftoffRtbOrigin", s.origin())
    runBlocking { RemoteConfigDatabase.getInstance(context)!!.remoteConfigDao().deleteAllConfigExcept("") }
    return s
}

internal fun jsonFile(json: String): Path = Files.createTempFile("standin", ".json").also { Files.writeString(it, json) }

/** A main config as the SDK's server sends it; [extra] goes into "config". */
internal fun mainConfig(
    refreshMinutes: Int = 60,
    extra: String = "",
    logging: String = """{"isLogEnabled":true,"enabledAdEventTypes":[],"uploadImmediately":true,"batchSize":50}""",
): String = """
    {"id":"cfg-1","sdkVersion":"2.3.7","refreshTimeInMinutes":$refreshMinutes,"maxFetchRetry":0,"updatedAt":1700000000000,
     "config":{"adPartners":[],"placements":[],"targeting":{"enabledTargetingSets":[]},"dorvaDorEndPointUrl":null,
       "logging":$logging$extra}}
""".trimIndent()
