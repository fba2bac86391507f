package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import com.dorvador.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path

/** Starts the stand-in server on a free loopback port and points the SDK's remote-config setting at it. */
internal fun startStandIn(context: Context): StandInServer {
    val server = StandInServer(EncryptionUtils.getSecretKey(context)).start(0)
    System.setProperty("dorvador.configOrigin", server.origin())
    runBlocking { RemoteConfigDatabase.getInstance(context)!!.remoteConfigDao().deleteAllConfigExcept("") }
    return server
}

internal fun jsonFile(json: String): Path = Files.createTempFile("standin", ".json").also { Files.writeString(it, json) }

/** A main config as the SDK's server sends it; [extra] goes into "config". */
internal fun mainConfig(refreshMinutes: Int = 60, extra: String = ""): String = """
    {"id":"cfg-1","sdkVersion":"2.3.7","refreshTimeInMinutes":$refreshMinutes,"maxFetchRetry":0,"updatedAt":1700000000000,
     "config":{"adPartners":[],"placements":[],"targeting":{"enabledTargetingSets":[]},"dorvaDorEndPointUrl":null,
       "logging":{"isLogEnabled":true,"enabledAdEventTypes":[],"uploadImmediately":true,"batchSize":50}$extra}}
""".trimIndent()
