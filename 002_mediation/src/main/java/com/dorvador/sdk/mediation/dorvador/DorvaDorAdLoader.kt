/*
 * Builds an ad request from device, app and placement data, fetches an ad through a REST manager
 * and reports the result to a listener. loadAd launches a coroutine in this loader's own scope.
 * That coroutine gathers the request fields through buildAdRequest, drops null values, calls
 * getAd, then switches to the main thread to notify the listener. Ad loading and tracker recording
 * share one lazily built rest manager.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DorvaDorAdLoader: AdLoader, CoroutineScope {

    /**
     * Created on first use, by either loadAd or recordTrackers, then reused for the loader's
     * lifetime.
     */
    private val restManager by lazy {
        AdRestManagerImpl(AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl))
    }

    /**
     * Parent of every coroutine that loadAd launches, because coroutineContext adds it to the IO
     * dispatcher.
     */
    private var job: CompletableJob = Job()

    private suspend fun buildAdRequest(configuration: MediationAdConfiguration, context: Context, adType: AdType): Map<String, Any?>{
        val mutableAdRequestMap: MutableMap<String, Any?> = mutableMapOf()

        mutableAdRequestMap["ifa"] = getAdId(context)
        mutableAdRequestMap["bundle"] = getPackageName(context)
        mutableAdRequestMap["ua"] = getUserAgentString()
        mutableAdRequestMap["placement_id"] = configuration.placement.id
        mutableAdRequestMap["adunit_id"] = configuration.adUnitId
        mutableAdRequestMap["adslot_type"] = adType.value
        // Width and height are each the largest value taken separately, so sizes 300x250 and
        // 728x90 give width 728 and height 250. With a null or empty size list, neither key is
        // set.
        configuration.adSize?.takeIf { it.isNotEmpty() }?.let {
            mutableAdRequestMap["width"] = it.maxByOrNull { it.width }?.width?: 320
            mutableAdRequestMap["height"] = it.maxByOrNull { it.height }?.height?: 50
        }
        // Targeting entries become one comma-joined string such as "age=30,gender=m".
        val targetingString = configuration.getAdRequestAsMap(configuration.adTargeting).entries.joinToString(separator = ",") { "${it.key}=${it.value}" }
        mutableAdRequestMap["targeting"] = targetingString

        return mutableAdRequestMap

    }

    private fun getUserAgentString(): String {
       // Falls back to an empty string when the system property is unset.
       var userAgent = System.getProperty("http.agent") ?: ""

        if (userAgent.isEmpty()) {
            // Attempt to retrieve User Agent
            userAgent =  System.getProperty("http.agent") ?: ""
        }
        return userAgent
    }
    /**
     * Runs on the IO dispatcher because the advertising ID lookup blocks. Any exception or a null
     * ID yields "INVALID_ID" instead of failing the request.
     */
    private suspend fun getAdId(context: Context): String = withContext(Dispatchers.IO) {
        var adId: String
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adId = adInfo?.id ?: "INVALID_ID"
        } catch (exp: Exception) {
            adId = "INVALID_ID"
        }
        adId
    }

    private fun getPackageName(context: Context): String{
        return context.packageName
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun loadAd(
        configuration: MediationAdConfiguration,
        context: Context,
        adType: AdType,
        listener: AdListener
    ) {
        launch {
            val restManager = this@DorvaDorAdLoader.restManager
            // Keys whose value is null are removed, so the map passed to getAd holds only non-null
            // values.
            val requestMap: Map<String, Any> = buildAdRequest(configuration, context, adType)
                .entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
            val result = restManager.getAd(requestMap)
            // Listener callbacks are always delivered on the main thread, whichever result
            // arrives.
            withContext(Dispatchers.Main){
                when (result) {
                    is Success -> {
                        listener.onAdLoaded(result.data)
                    }
                    is Failure -> {
                        listener.onAdLoadFailure(result.error)
                    }
                }
            }
        }
    }

    override fun recordTrackers(url: String) {
        restManager.recordTrackingUrl(url)
    }


}
