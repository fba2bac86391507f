/*
 * Builds the AdManagerAdRequest for GAM loaders by merging custom targeting and the publisher
 * provided id. Targeting is added only when the configuration is not from a custom adapter. Each
 * key then takes one value directly, or several through a list overload found by reflection.
 * Failures are logged and the key skipped rather than thrown.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal fun MediationAdConfiguration.getAdRequest(adTargeting: Map<String, String>?): AdManagerAdRequest {
    val builder = AdManagerAdRequest.Builder()

    log("$fromCustomAdapter", "fromCustomAdapter value")
    if (!fromCustomAdapter) {// if not from custom adapter
        log("$adTargeting", "adding ad targeting values")

        val adRequestAsMap = this.getAdRequestAsMap(adTargeting)
        log("$adRequestAsMap", "adding targetings values from map")

        // Keys with an empty value list add nothing. A single value uses the String overload, so
        // key "k" with ["a"] adds "a".
        adRequestAsMap.forEach { (key, value) ->
            "adding custom targeting to gam $key $value".log()
            if (value.size == 1) {
                value.firstOrNull()?.let { addCustomTargetingSafe(builder, key, it) }
            } else if (value.size > 1) {
                addCustomTargetingSafeList(builder, key, value)
            }

        }
    }
    // The publisher provided id is applied whether or not any targeting was added.
    publisherProvidedId?.let {
        builder.setPublisherProvidedId(it)

    }

    return builder.build()
}

private fun addCustomTargetingSafe(builder: AdManagerAdRequest.Builder, key: String, value: String) {
    // runCatching catches any Throwable, so a missing or failing overload only logs and leaves the
    // key out of the request.
    runCatching { builder.addCustomTargeting(key, value) }.onFailure { t ->
        log("GMA addCustomTargeting(String) unavailable; skipping key=$key. ${t.javaClass.simpleName}", "GAMAdapter")
    }
}

private fun addCustomTargetingSafeList(builder: AdManagerAdRequest.Builder, key: String, values: List<String>) {
    // An empty list returns before any reflection, so nothing is added.
    if (values.isEmpty()) return
    runCatching {

        // Prefer an overload taking a list of values when available.
        val methods = builder::class.java.methods.filter {
            it.name == "addCustomTargeting" && it.parameterTypes.size == 2 && it.parameterTypes[0] == String::class.java
        }
        // Picks the first public two-argument addCustomTargeting whose second parameter is a List
        // or Collection. With ["a","b"] and no such method, the fallback adds the single string
        // "a,b".
        val listMethod = methods.firstOrNull { m ->
            val p1 = m.parameterTypes[1]
            List::class.java.isAssignableFrom(p1) || Collection::class.java.isAssignableFrom(p1)
        }
        if (listMethod != null) {
            // If the reflective call throws, the onFailure branch retries with the joined string.
            listMethod.invoke(builder, key, values)
        } else {
            // Fallback: join into a comma-separated string.
            addCustomTargetingSafe(builder, key, values.joinToString(","))
        }
    }.onFailure {
        // If anything unexpected happens, still try a best-effort single-value fallback.
        addCustomTargetingSafe(builder, key, values.joinToString(","))
    }
}
