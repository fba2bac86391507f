/*
 * Adapts a loaded Ad into a custom-format native ad that the mediation layer can query for assets
 * and drive through clicks and impressions. Text assets come first from the ad's custom fields and
 * then from built-in aliases for its title, body, call-to-action and destination URL. The only
 * image asset is the one passed in, which downloadImage can produce from a URL. Setting
 * mediationCallback also hands the callback to setCallback. Clicks and impressions then notify
 * that callback and pass each click or impression tracker to recordTracker, and the impression
 * path runs at most once per instance.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.PrecisionType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.UrlOpener
import com.dorvador.sdk.mediation.adjustEcpm
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DorvaDorNativeCustomAd(
    private val ad: Ad,
    private val configuration: MediationAdConfiguration,
    private val image: NativeAd.Image?,
    private val recordTracker: (tracker: Tracker?) -> Unit,
    private val setCallback: (callback: MediationCallback?) -> Unit
) : MediationNativeCustomFormatAd {
    override val adType = AdType.NATIVE_CUSTOM

    override val sdk = SDK.DORVADOR

    override val eCPM: Double?
        get() = ad.ecpm

    /**
     * Resolved from the configuration on each read, the same way recordImpression resolves it for
     * the paid event.
     */
    override val adUnit: String?
        get() = ad.resolveAdUnitId(configuration)

    override val ttl = configuration.ttl

    override val mediaContent: MediaContent?
        get() = null

    /**
     * Custom field keys come first, then the default names, with duplicates dropped; fields
     * [Headline, promo] give [Headline, promo, Body, Calltoaction, Image, dest_url,
     * clickactionURL].
     */
    override val availableAssetNames: List<String>
        get() = (ad.customNative?.customFields?.map { it.key }.orEmpty())
            .plus(defaultAssetNames)
            .distinct()

    override val customFormatId: String?
        get() = ad.customNative?.id

    override val displayOpenMeasurement: NativeCustomFormatAd.DisplayOpenMeasurement?
        get() = null

    /**
     * Every assignment, null included, is also passed to setCallback, so the owner always sees the
     * current callback.
     */
    override var mediationCallback: MediationCallback? = null
        set(value) {
            field = value
            setCallback.invoke(value)
        }

    /**
     * Stays true once set, so trackers and the paid event fire at most once for this instance.
     */
    private var impressionRecorded = false

    override fun destroy() = Unit

    /**
     * A matching field whose value is null falls through to the built-in assets, the same as no
     * match at all.
     */
    override fun getText(assetName: String): CharSequence? {
        // A custom field with the exact asset name takes precedence over the built-in assets.
        val customValue =
            ad.customNative?.customFields?.find { it.key == assetName }?.value
        // Non-alphanumerics are stripped and the case is lowered, so "dest_url" becomes "desturl"
        // and "Call To Action" becomes "calltoaction"; unknown names give null.
        return customValue ?: when (assetName.filter { it.isLetterOrDigit() }.lowercase()) {
            "clickurl", "destinationurl", "desturl", "clickactionurl" -> ad.destUrl
            "headline", "title" -> ad.title
            "attribution", "body" -> ad.body
            "calltoaction", "cta" -> ad.cta
            else -> null
        }
    }

    /**
     * Only the normalised names image, mainimage and mainimageurl return the preloaded image
     * ("Main_Image" becomes "mainimage"); other names give null.
     */
    override fun getImage(assetName: String): NativeAd.Image? = when {
        assetName.filter { it.isLetterOrDigit() }.lowercase() in imageAssetKeys -> image
        else -> null
    }

    /**
     * The callback hears of the click first. Every click tracker is recorded next, and only then
     * is the click either handed to the host or opened as a URL.
     */
    override fun performClick(assetName: String) {
        mediationCallback?.onAdClicked()

        ad.tracking?.click?.forEach(recordTracker)

        // With custom clicks enabled, the host handles navigation and destUrl is not opened here;
        // assetName only reaches onCustomClick.
        if (configuration.customClickEnabled) {
            mediationCallback?.onCustomClick(this, assetName)
        } else {
            UrlOpener.openUrl(ad.destUrl, ad.openUrlInApp)
        }
    }

    override fun recordImpression() {
        if (impressionRecorded) return
        impressionRecorded = true

        mediationCallback?.onAdImpression()

        ad.tracking?.impression?.forEach(recordTracker)

        // Revenue is the ad's eCPM (0.0 when absent) passed through adjustEcpm for this SDK; a
        // missing ad unit or currency becomes an empty string.
        mediationCallback?.onPaidEvent(
            (ad.ecpm ?: .0).adjustEcpm(sdk),
            ad.resolveAdUnitId(configuration).orEmpty(),
            sdk.name,
            ad.cur.orEmpty(),
            PrecisionType.ESTIMATED
        )
    }

    companion object {
        /**
         * Each of these names resolves after normalisation: Headline, Body, Calltoaction, dest_url
         * and clickactionURL in getText, and Image in getImage.
         */
        val defaultAssetNames = listOf(
            "Headline",
            "Body",
            "Calltoaction",
            "Image",
            "dest_url",
            "clickactionURL"
        )

        private val imageAssetKeys = setOf("image", "mainimage", "mainimageurl")

        /**
         * Runs on the IO dispatcher and returns null instead of throwing for a malformed URL, a
         * network failure or undecodable data; any opened stream is closed by use.
         */
        suspend fun downloadImage(url: String, context: Context): NativeAd.Image? =
            withContext(Dispatchers.IO) {
                try {
                    URL(url).openStream().use {
                        // decodeStream gives null for data it cannot decode, which ends the use
                        // block with a null result.
                        val bitmap = BitmapFactory.decodeStream(it) ?: return@use null
                        val image = BitmapDrawable(context.resources, bitmap)
                        DorvaDorNativeCustomAdImage(image, url)
                    }
                } catch (t: Throwable) {
                    null
                }
            }
    }
}
