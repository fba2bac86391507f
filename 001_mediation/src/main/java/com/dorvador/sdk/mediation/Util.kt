/*
 * Helpers for the mediation layer that pick banner sizes, build config request URLs, parse numeric
 * ranges, merge targeting maps, scale revenue and collect device fields. None of them keeps state;
 * each one works only on its arguments, build constants and the configuration it is given.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.os.Build
import com.google.android.gms.ads.AdSize

/**
 * Picks sizes in two stages: an adaptive size chosen by adaptiveType, and otherwise the configured
 * static sizes. "Inline" needs both dimensions positive, and the other two adaptive modes need
 * only a positive width; when a recognised mode lacks them, it falls back to BANNER instead of the
 * static list.
 */
internal fun resolveAdSizes(width: Int?, height: Int?, configuration: MediationAdConfiguration): Array<AdSize> {
    val adaptiveSizes = when (configuration.adaptiveType) {
        "Inline" -> if (width != null && height != null && width > 0 && height > 0) {
            arrayOf(AdSize.getInlineAdaptiveBannerAdSize(width, height))
        } else {
            arrayOf(AdSize.BANNER)
        }
        "Anchored" -> if (width != null && width > 0) {
            arrayOf(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(configuration.context, width))
        } else {
            arrayOf(AdSize.BANNER)
        }
        "CurrentOrientationInline" -> if (width != null && width > 0) {
            arrayOf(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(configuration.context, width))
        } else {
            arrayOf(AdSize.BANNER)
        }
        else -> emptyArray()
    }

    // An empty array here means adaptiveType was not one of the three recognised modes.
    if (adaptiveSizes.isNotEmpty()) return adaptiveSizes

    // A null or empty adSize list falls through to a single 320x50 size.
    return configuration.adSize?.takeIf { it.isNotEmpty() }?.map { AdSize(it.width, it.height) }?.toTypedArray()
        ?: arrayOf(AdSize(320, 50))
}

internal fun buildMainConfigUrl(context: Context, timestamp: Long, cacheBuster: String): String {
    val baseURL = if ("release" == "release")
        "https://remote-config.config-service.example/v1/mainconfig"
    else
        "https://dev-remote-config.config-service.example/v1/mainconfig"
    val sdkVersion = "2.3.7_lite"
    // The timestamp and cacheBuster go into the query string unchanged, so the caller decides how
    // the request varies.
    return "$baseURL?pkg=${context.packageName}&v=$sdkVersion&pt=android&t=$timestamp&cb=$cacheBuster"
}

internal fun buildOrchestrationUrl(context: Context): String {
    val baseURL = "https://storage.googleapis.com/remote-config-orchestration-sdk/android/"
    val cacheName = buildCacheFileName(context)
    return "$baseURL$cacheName.txt"
}

internal fun buildTargetingConfigUrl(context: Context, timestamp: Long, cacheBuster: String): String {
    val baseURL = if ("release" == "release")
        "https://remote-config.config-service.example/v1/mainconfig"
    else
        "https://dev-remote-config.config-service.example/v1/mainconfig"
    return "$baseURL?pkg=${context.packageName}&v=targeting&pt=android&t=$timestamp&cb=$cacheBuster"
}

/**
 * Dots in the package name become underscores, so "a.b" becomes "a_b_2.3.7_lite"; the
 * orchestration URL adds ".txt" to this name.
 */
internal fun buildCacheFileName(context: Context): String =
    context.packageName.replace('.', '_') + "_" + "2.3.7_lite"

/**
 * Splits on every "-" and drops parts that are not numbers. "1.5-3" gives 1.5..3.0, "3-1" gives
 * null because it runs downward, and "1-2-3" gives null because it has three numbers.
 */
internal fun parseRange(s: String?): ClosedFloatingPointRange<Double>? {
    if (s.isNullOrBlank()) return null
    return try {
        val parts = s.split("-").mapNotNull { it.trim().toDoubleOrNull() }
        if (parts.size == 2 && parts[0] <= parts[1]) parts[0]..parts[1] else null
    } catch (e: Exception) { null }
}

/**
 * Lists keep insertion order per key: the single values from targetingByKeys come first, then
 * customTargetingValues are appended. For example, {"a":"x"} plus {"a":["y"]} gives a=[x,y]. Null
 * values are skipped.
 */
internal fun MediationAdConfiguration.mergeTargeting(
    targetingByKeys: Map<String, String?>?
): LinkedHashMap<String, MutableList<String>> {
    val merged: LinkedHashMap<String, MutableList<String>> = LinkedHashMap()
    targetingByKeys?.forEach { (key, value) ->
        if (value != null) {
            val list = merged[key]
            if (list != null) list.add(value) else merged[key] = mutableListOf(value)
        }
    }
    customTargetingValues?.forEach { (key, values) ->
        val list = merged[key]
        if (list != null) list.addAll(values) else merged[key] = values.toMutableList()
    }
    // This replaces any list already stored under publisher_provided_id instead of appending to
    // it.
    publisherProvidedId?.let { merged["publisher_provided_id"] = mutableListOf(it) }
    return merged
}

/**
 * Example: GAM or ADMOB 1500000 becomes 1.5, and DORVADOR 1500 becomes 1.5. Other SDKs pass revenue
 * through unchanged.
 */
internal fun normalizeRevenue(revenue: Double, sdk: SDK): Double = when (sdk) {
    SDK.DORVADOR -> revenue / 1000.0
    SDK.GAM, SDK.ADMOB -> revenue / 1_000_000.0
    else -> revenue
}

/**
 * Keeps the order of the requested keys. An unrecognised key is still stored, with a null value,
 * and "ACT" carries the act argument, which may be null.
 */
internal fun buildDeviceInfo(act: String?, deviceInfo: List<String>?): LinkedHashMap<String, String?> =
    LinkedHashMap<String, String?>().apply {
        deviceInfo?.forEach { key ->
            this[key] = when (key) {
                "NAME" -> Build.BRAND
                "VERSION" -> "2.3.7_lite"
                "DEVICE" -> Build.DEVICE
                "MANUFACTURER" -> Build.MANUFACTURER
                "MODEL" -> Build.MODEL
                "PRODUCT" -> Build.PRODUCT
                "SDK" -> Build.VERSION.SDK_INT.toString()
                "ACT" -> act
                else -> null
            }
        }
    }
