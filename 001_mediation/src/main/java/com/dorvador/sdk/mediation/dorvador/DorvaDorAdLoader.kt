/*
 * Loads an ad by building a request map from the device, the app and the configuration on an IO
 * coroutine, sending it through a lazily built rest manager, and then reporting success or failure
 * to the listener on the main thread. The loader is its own coroutine scope, backed by one job, so
 * every load it launches runs under that job. Tracking URLs go through the same manager.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class DorvaDorAdLoader : AdLoader, CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val job = Job()
    /**
     * Built on first use, which is on the IO coroutine for loads but on the caller's thread if
     * recordTrackers runs first.
     */
    private val restManager: DorvaDorRestManager by lazy {
        AdRestManagerImpl(AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl))
    }

    override fun loadAd(
        configuration: MediationAdConfiguration,
        context: Context,
        adType: AdType,
        listener: AdListener
    ) {
        launch {
            val manager = restManager
            val normalizedParams = buildAdRequest(configuration,context,adType)
            val result = manager.getAd(normalizedParams)

            // Listener callbacks are switched to the main thread, so callers can touch views
            // directly.
            withContext(Dispatchers.Main) {
                when (result) {
                    is Success -> {
                        listener.onAdLoaded(ad = result.data)
                    }

                    is Failure -> listener.onAdLoadFailure(result.error)
                }
            }
        }
    }

    private suspend fun buildAdRequest(mediationAdConfiguration: MediationAdConfiguration,context: Context,adType: AdType): Map<String,Any> {
        return buildMap {
            put("ifa", getAdId(context))
            put("bundle", context.packageName)
            val userAgent = "http.agent"
            val userAgentValue =  System.getProperty(userAgent) ?: ""
            // An empty value reads the same property again, so an unset agent stays an empty
            // string.
            put("ua", userAgentValue.ifEmpty {
            System.getProperty(userAgent) ?: ""
            })
            put("placement_id", mediationAdConfiguration.placement.id)
            put("adunit_id", mediationAdConfiguration.adUnitId)
            put("adslot_type", adType.value)

            // Width and height are sent only for a non-empty size list, and each is the maximum
            // taken on its own: sizes 320x50 and 300x250 give width 320 and height 250.
            mediationAdConfiguration.adSize?.takeIf {
                it.isNotEmpty()
            }?.run {
                put("width", mediationAdConfiguration.adSize?.maxByOrNull { it.width }?.width ?: 320)
                put("height", mediationAdConfiguration.adSize?.maxByOrNull { it.height }?.height ?: 50)
            }
            // Each value becomes its own key=value pair, so {age: [18, 21]} becomes
            // "age=18,age=21".
            put(
                "targeting",
                mediationAdConfiguration.getAdRequestAsMap(
                    mediationAdConfiguration.adTargeting
            ).entries.joinToString(",") {entry ->
                entry.value.joinToString(",") { v ->
                    "${entry.key}=$v" }
                }
            )

        }
    }

    /**
     * A null ID and any exception both give the same "INVALID_ID" placeholder.
     */
    private suspend fun getAdId(context: Context): String = withContext(Dispatchers.IO) {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: "INVALID_ID"
        } catch (e: Exception) {
            return@withContext "INVALID_ID"
        }
    }

    override fun recordTrackers(url: String) {
        restManager.fireTrackingUrl(url)
    }
}
