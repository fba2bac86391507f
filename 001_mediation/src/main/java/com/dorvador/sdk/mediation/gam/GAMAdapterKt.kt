/*
 * Builds a Google Ad Manager request from a mediation configuration, merging extra targeting
 * values through mergeTargeting. A key with several values uses a list overload of
 * addCustomTargeting when reflection finds one, and otherwise a single comma-joined string. Every
 * single-value write goes through addTargetingValue, which logs and skips a key the builder
 * rejects. Custom-adapter configurations get no custom targeting, only the publisher provided id.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.mergeTargeting
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.admanager.AdManagerAdRequest

import kotlin.collections.firstOrNull
import kotlin.collections.joinToString

fun MediationAdConfiguration.buildAdRequest(
    newMap: Map<String, List<String>>?
): AdManagerAdRequest {
    val builder = AdManagerAdRequest.Builder()

    logMessage("$fromCustomAdapter", "fromCustomAdapter value")

    if (!fromCustomAdapter) {
        logMessage("$newMap", "adding ad targeting values")

        val targetingMap = mergeTargeting(this, newMap)
        logMessage("$targetingMap", "adding targetings values from map")

        targetingMap.forEach { (key, values) ->
            logMessage("adding custom targeting to gam $key $values")
            // A key with an empty value list matches neither branch and is left out of the
            // request.
            when {
                values.size == 1 -> values.firstOrNull()?.let { addTargetingValue(builder, key, it) }
                values.size > 1 -> {
                    if (values.isNotEmpty()) {
                        // Any exception from the reflective lookup or the invoke falls back to the
                        // comma-joined form, so ["a","b"] becomes "a,b".
                        runCatching {
                            // Use a list overload of addCustomTargeting if this GMA version has one,
                            // otherwise fall back to a comma-joined single value.
                            val method = builder::class.java.methods.firstOrNull { m ->
                                m.name == "addCustomTargeting"
                                        && m.parameterTypes.size == 2
                                        && m.parameterTypes[0] == String::class.java
                                        && (List::class.java.isAssignableFrom(m.parameterTypes[1])
                                            || Collection::class.java.isAssignableFrom(m.parameterTypes[1]))
                            }
                            if (method != null) {
                                method.invoke(builder, key, values)
                            } else {
                                addTargetingValue(builder, key, values.joinToString(","))
                            }
                        }.onFailure {
                            addTargetingValue(builder, key, values.joinToString(","))
                        }
                    }
                }

            }
        }
    }

    // The publisher provided id is set whenever present, including for custom-adapter
    // configurations.
    publisherProvidedId?.let {
        builder.setPublisherProvidedId(it)
    }

    return builder.build()
}

/**
 * A failure from addCustomTargeting is logged with the exception's class name, and the key is
 * dropped instead of failing the whole request.
 */
private fun addTargetingValue(builder: AdManagerAdRequest.Builder, key: String, value: String) {
    runCatching { builder.addCustomTargeting(key, value) }.onFailure { t ->
        val msg = "GMA addCustomTargeting(String) unavailable; skipping key=$key. ${t::class.java.simpleName}"
        logMessage(msg, "GAMAdapter")
    }
}
