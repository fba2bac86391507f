/*
 * Helpers for the mediation layer. Banner sizes are chosen from the configuration's adaptive type,
 * with fixed fallbacks. Remote-config URLs are built from the package name, build type and
 * getBuildVersion, then passed through the origin override. Request extras are merged into a
 * multi-valued map. The functions share no state.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.os.Build
import android.util.TypedValue
import com.google.android.gms.ads.AdSize
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Converts using this context's display density and truncates instead of rounding, e.g. 50 dp at
 * density 2.625 gives 131.25, so 131 is returned.
 */
fun Context.dpToPx(dp: Int): Int {
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(), getResources().getDisplayMetrics()
    )
    return px.toInt()
}


/**
 * Each of the three helpers falls back to AdSize.BANNER rather than returning empty. So the
 * configured adSize list is only used when adaptiveType matches none of the three strings,
 * including null, and 320x50 is the last resort when that list is null or empty.
 */
fun getBannerAdSizes(adWidth: Int?, adHeight: Int?, configuration: MediationAdConfiguration):
        Array<AdSize> {
    var adSizes = when (configuration.adaptiveType) {
        "CurrentOrientationInline" -> getCurrentOrientationInlineAdSize(adWidth, configuration)
        "Inline" -> getInlineAdSize(adWidth, adHeight)
        "Anchored" -> getAnchoredAdSize(adWidth, configuration)
        else -> arrayOf()
    }
    if (adSizes.isEmpty() && (configuration.adSize?.isNotEmpty() == true))
        adSizes = configuration.adSize.map { AdSize(it.width, it.height) }.toTypedArray()

    if (adSizes.isEmpty())
        adSizes = arrayOf(AdSize(320,50))
    return adSizes
}

private fun getAnchoredAdSize(
    adWidth: Int?,
    configuration: MediationAdConfiguration
) = if (adWidth != null && adWidth > 0) {
    // Adaptive
    arrayOf(
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            configuration.context, adWidth
        )
    )
} else arrayOf(AdSize.BANNER)

/**
 * Width and max height must both be positive, e.g. width 300 with a null height yields
 * AdSize.BANNER.
 */
private fun getInlineAdSize(
    adWidth: Int?,
    maxAdHeight: Int?
): Array<AdSize> = if (adWidth != null && maxAdHeight != null && adWidth > 0 && maxAdHeight > 0) {
    // Adaptive
    arrayOf(
        AdSize.getInlineAdaptiveBannerAdSize(
            adWidth,
            maxAdHeight
        )
    )
} else arrayOf(AdSize.BANNER) // When not adaptive

private fun getCurrentOrientationInlineAdSize(
    adWidth: Int?,
    configuration: MediationAdConfiguration
) = if (adWidth != null && adWidth > 0) {
    arrayOf(
        AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
            configuration.context,
            adWidth
        )
    )
} else arrayOf(AdSize.BANNER)


/**
 * The system property "dorvador.configOrigin" (for example "http://127.0.0.1:8080") replaces the
 * scheme and host of the remote-config URLs below; unset, they stand as written.
 */
private fun withConfigOrigin(url: String): String =
    System.getProperty("dorvador.configOrigin")?.let { url.replaceFirst(Regex("^https://[^/]+"), it.trimEnd('/')) } ?: url

/**
 * Release builds use the production host, other builds the dev host. The query carries the package
 * name, getBuildVersion, the platform, and the caller's timestamp and cache buster; the origin
 * override is applied to the finished URL.
 */
fun createConfigUrl(context: Context, timestamp: Long, cacheBuster: String) = withConfigOrigin(
    (if (BuildConfig.BUILD_TYPE == "release")
        "https://remote-config.sdkvendor.example/v1/mainconfig"
    else
        "https://dev-remote-config.sdkvendor.example/v1/mainconfig"
            ) +
            "?pkg=" + context.packageName +
            "&v=" + getBuildVersion() +
            "&pt=android" +
            "&t=" + timestamp.toString() +
            "&cb=" + cacheBuster)

/**
 * The file name is the package with dots turned into underscores plus the version, e.g.
 * com.example.app gives com_example_app_2.3.7.txt.
 */
fun createLegacyConfigUrl(context: Context) = withConfigOrigin(
    "https://storage.googleapis.com/remote-config-orchestration-sdk/android/" + getUrlParams(
        context
    ) + ".txt")

fun createConfigUrlAmazon(context: Context) = withConfigOrigin(
    "https://storage.googleapis.com/remote-config-orchestration-sdk/android/" + getPkgName(context) + "_amzpp" + ".txt")

/**
 * Same as createConfigUrl except that the v parameter holds the literal targeting instead of the
 * build version.
 */
fun createConfigUrTargeting(context: Context, timestamp: Long, cacheBuster: String) = withConfigOrigin(
    (if (BuildConfig.BUILD_TYPE == "release")
        "https://remote-config.sdkvendor.example/v1/mainconfig"
    else
        "https://dev-remote-config.sdkvendor.example/v1/mainconfig"
            ) +
            "?pkg=" + context.packageName +
            "&v=" + "targeting" +
            "&pt=android" +
            "&t=" + timestamp.toString() +
            "&cb=" + cacheBuster)

fun getPkgName(context: Context) = context.packageName.replace('.', '_')
fun getBuildVersion() = "2.3.7"

fun getUrlParams(context: Context) = getPkgName(context) + "_" + getBuildVersion()

/**
 * Splits on every hyphen and drops pieces that don't parse, so exactly two numbers in ascending
 * order must remain: "0.5 - 2" gives 0.5..2.0, while "3-1" or "1-2-3" give null.
 */
fun parsePriceRange(priceRange: String?): ClosedFloatingPointRange<Double>? {
    if (priceRange.isNullOrBlank()) return null
    try {
        return priceRange.split("-")
            .mapNotNull { it.trim().toString().toDoubleOrNull() }
            .takeIf { it.size == 2 && it[0] <= it[1] }
            ?.let { it[0]..it[1] }
    } catch (e: Exception) {
    }
    return null
}

/**
 * Order matters: ad-targeting values come first with nulls skipped, custom-targeting lists are
 * appended under the same key, and publisher_provided_id replaces whatever that key held.
 */
fun MediationAdConfiguration.getAdRequestAsMap(adTargeting: Map<String, String?>?):
        Map<String, List<String>> {
    val extrasMap = mutableMapOf<String, MutableList<String>>()
    // Populate with AdTargeting
    adTargeting?.forEach { pair ->
        pair.value?.let {
            extrasMap[pair.key]?.add(it)
                ?: run {
                    extrasMap[pair.key] = mutableListOf(it)
                }
        }
    }
    // Populate with CustomTargeting
    customTargetingValues?.forEach {
        extrasMap[it.key]?.addAll(it.value)
            ?: run {
                extrasMap[it.key] = it.value.toMutableList()
            }
    }
    // Populate with publisherProvidedId
    this.publisherProvidedId?.let {
        extrasMap["publisher_provided_id"] = mutableListOf(it)
    }
    return extrasMap
}

/**
 * BigDecimal(Double) takes the double's exact binary value and RoundingMode.DOWN truncates toward
 * zero, e.g. 1.5 with length 2 gives "1500000.00".
 */
fun getFirstFewDecimalDigitsAsString(length: Int, value: Double): String {
    // Shift by six decimal places, then truncate to the requested scale
    return BigDecimal(value).movePointRight(6).setScale(
        length,
        RoundingMode.DOWN
    ).toPlainString()
}

/**
 * GAM and AdMob revenue is divided by a million (2,500,000 gives 2.5), the other SDKs by a
 * thousand (2.5 gives 0.0025). The function only compiles because these branches cover every SDK
 * value.
 */
fun getRevenuePerImpression(revenue: Double, sdk: SDK): Double {
    when (sdk) {
        SDK.GAM, SDK.ADMOB -> {
            return ((revenue) / 1_000_000)
        }

        SDK.AMAZON, SDK.AMAZON_DIRECT, SDK.DORVADOR, SDK.IRONSOURCE, SDK.META, SDK.LIFTOFF,
        SDK.HEADER_BIDDING, SDK.APPLOVIN, SDK.IMA, SDK.DORVADOR_DIRECT -> return (revenue / 1000)
    }
}

/**
 * Every requested key gets an entry, and unrecognised keys map to null. ACT carries the strategy
 * argument.
 */
fun populateDeviceDetails(
    keys: List<String>?,
    strategy: String?
): Map<String, String?> {
    val parameters = mutableMapOf<String, String?>()

    // Add device details based on provided keys
    keys?.forEach { property ->
        val value = when (property) {
            "VERSION" -> getBuildVersion()
            "SDK" -> Build.VERSION.SDK_INT.toString()
            "NAME" -> Build.BRAND
            "MODEL" -> Build.MODEL
            "MANUFACTURER" -> Build.MANUFACTURER
            "PRODUCT" -> Build.PRODUCT
            "DEVICE" -> Build.DEVICE
            "ACT" -> strategy
            else -> null
        }
        parameters[property] = value
    }
    return parameters
}
