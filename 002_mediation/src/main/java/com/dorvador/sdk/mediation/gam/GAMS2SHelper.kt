/*
 * Loads ads server-to-server: it first asks the Google Mobile Ads SDK for a query-info signal,
 * then sends that signal with targeting and size parameters through a REST adapter and returns the
 * raw response text. `loadAd` fetches one ad, while `loadAds` sends a single request for several
 * ad units and splits the JSON reply into its filled slots. Signal generation must succeed before
 * any HTTP call is made. Signal failures are reported with code 1001; HTTP, empty-body, no-fill
 * and other exceptions are reported with code 1002, on the Main dispatcher.
 */
package com.dorvador.sdk.mediation.gam

import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.customTargeting
import com.dorvador.sdk.mediation.util.logDebug
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.google.gson.JsonParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
class GAMS2SHelper(
    private val restAdapter: GAMAdRestAdapter = GAMAdRestAdapterImpl
) {

    companion object {
        private const val TAG = "GAMS2SHelper"
        /**
         * Used both for SDK signal-generation failures and for an empty ad unit list in `loadAds`.
         */
        private const val S2S_SIGNAL_ERROR_CODE = 1001
        /**
         * Used for everything after the signal: non-2xx responses, blank bodies, exceptions thrown
         * by the adapter, and SRA responses with no filled slot.
         */
        private const val S2S_HTTP_ERROR_CODE = 1002
    }

    /**
     * On success, `onSuccess` receives the unparsed response body from `fetchAdFromServer`.
     */
    fun loadAd(
        configuration: MediationAdConfiguration,
        adType: AdFormat,
        sizes: Array<AdSize>? = null,
        onSuccess: (String) -> Unit,
        onFailure: (Int, String) -> Unit
    ) {
        generateSignal(
            configuration, adType, sizes,
            { signal -> fetchAndRenderAd(signal, configuration, adType, sizes, onSuccess, onFailure) },
            onFailure
        )
    }

    fun loadAds(
        configuration: MediationAdConfiguration,
        adType: AdFormat,
        sizes: Array<AdSize>? = null,
        adUnitIds: List<String>,
        onSuccess: (List<String>) -> Unit,
        onFailure: (Int, String) -> Unit
    ) {
        // Blank IDs are dropped first and the rest are capped at ten in their given order; for
        // example, ["a", " ", "b"] becomes ["a", "b"].
        val safeAdUnitIds = adUnitIds.filter { it.isNotBlank() }.take(10)
        if (safeAdUnitIds.isEmpty()) {
            onFailure(S2S_SIGNAL_ERROR_CODE, "S2S: at least one ad unit is required")
            return
        }

        // A single signal is generated against the first ad unit, and that signal is reused for
        // every slot in the request.
        generateSignal(
            configuration, adType, sizes,
            { signal -> fetchAndRenderAds(signal, configuration, adType, sizes, safeAdUnitIds, onSuccess, onFailure) },
            onFailure,
            adUnitId = safeAdUnitIds.first()
        )
    }

    private fun generateSignal(
        configuration: MediationAdConfiguration,
        adType: AdFormat,
        sizes: Array<AdSize>? = null,
        onSuccess: (String) -> Unit,
        onFailure: (Int, String) -> Unit,
        adUnitId: String = configuration.adUnitId
    ) {
        // Only the first size supplies the adaptive banner extras, so [320x50, 300x250] gives
        // w=320 and h=50; with no sizes, both keys are omitted.
        val networkExtras = Bundle().apply {
            putString("query_info_type", "signal_type_ad_manager_s2s")
            putInt("gad_native_media_aspect_ratio", 1)
            sizes?.firstOrNull()?.let { size ->
                putInt("adaptive_banner_w", size.width)
                putInt("adaptive_banner_h", size.height)
            }

        }
        val adRequest = AdManagerAdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
            .build()

        logDebug("S2S: Generating signal for adUnit=$adUnitId", TAG)

        // Generation is asynchronous, and the result reaches the caller only through this
        // callback.
        QueryInfo.generate(
            configuration.context, adType, adRequest, adUnitId,
            object : QueryInfoGenerationCallback() {
                override fun onSuccess(queryInfo: QueryInfo) {
                    val signal = queryInfo.query
                    logDebug("S2S: Signal generated successfully, length=${signal.length}", TAG)
                    onSuccess(signal)
                }
                override fun onFailure(error: String) {
                    logDebug("S2S: Signal generation failed: $error", TAG)
                    onFailure(S2S_SIGNAL_ERROR_CODE, error)
                }
            }
        )
    }

    private fun fetchAndRenderAd(
        signal: String,
        configuration: MediationAdConfiguration,
        adType: AdFormat,
        sizes: Array<AdSize>? = null,
        onSuccess: (String) -> Unit,
        onFailure: (Int, String) -> Unit
    ) {
        // Each call creates its own scope that nothing here keeps or cancels. The request runs on
        // IO and the callbacks are switched to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val adResponse = fetchAdFromServer(signal, adType, sizes, configuration)
                withContext(Dispatchers.Main) { onSuccess(adResponse) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // An exception with a null message is reported as "Unknown error".
                    onFailure(S2S_HTTP_ERROR_CODE, e.message ?: "Unknown error")
                }
            }
        }
    }

    private fun fetchAndRenderAds(
        signal: String,
        configuration: MediationAdConfiguration,
        adType: AdFormat,
        sizes: Array<AdSize>? = null,
        sraAdUnitIds: List<String>,
        onSuccess: (List<String>) -> Unit,
        onFailure: (Int, String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val responseBody = fetchAdFromServer(signal, adType, sizes, configuration, sraAdUnitIds)
                val responses = extractFilledSlotResponses(responseBody)
                logDebug("S2S: Extracted ${responses.size} filled SRA slots", TAG)
                withContext(Dispatchers.Main) {
                    // A successful HTTP reply still counts as a failure when no slot holds an ad.
                    if (responses.isEmpty()) {
                        onFailure(S2S_HTTP_ERROR_CODE, "No filled slots in S2S response")
                    } else {
                        onSuccess(responses)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onFailure(S2S_HTTP_ERROR_CODE, e.message ?: "Unknown error")
                }
            }
        }
    }

    private suspend fun fetchAdFromServer(
        signal: String,
        adType: AdFormat,
        sizes: Array<AdSize>? = null,
        configuration: MediationAdConfiguration,
        sraAdUnitIds: List<String>? = null
    ): String {
        // Sizes are joined with "|", so [320x50, 300x250] gives "320x50|300x250". Null sizes give
        // null, but an empty array gives "", which is still sent as `sz`.
        val sz = sizes?.joinToString("|") { "${it.width}x${it.height}" }

        val queryMap = mutableMapOf(
            "gsig" to signal,
            "npa" to "0"
        )
        // Always set, even when empty. Each key's values are comma-joined and entries are joined
        // with "&", so {a:[1,2], b:[x]} gives "a=1,2&b=x".
        queryMap["cust_params"] = customTargeting(configuration).entries.joinToString("&") { (key, value) ->
            "$key=${value.joinToString(",")}"
        }

        // Template choice for native ads: with no custom format ID it is "1,2,4,5"; with a custom
        // format ID and sizes it is "1,2,3,4,5"; with a custom format ID and no sizes it is "3"
        // only.
        if (adType == AdFormat.NATIVE) {
            queryMap["native_templates"] = "1,2,4,5"

            if (!configuration.nativeCustomFormatId.isNullOrEmpty()) {
                if (sz != null) {
                    queryMap["native_templates"] = "1,2,3,4,5"
                } else {
                    queryMap["native_templates"] = "3"
                }
                configuration.nativeCustomFormatId?.let {
                    queryMap["native_custom_templates"] = it.joinToString(",")
                }
            }

            // These two flags are sent only for native requests that also carry sizes.
            if (sz != null) {
                queryMap["iba"] = "1"
                queryMap["ina"] = "1"
            }
        }

        sz?.let { queryMap["sz"] = it }
        configuration.publisherProvidedId?.let { queryMap["ppid"] = it }

        // Each ad unit becomes an iu= entry, so ["a", "b"] gives "iu=a,iu=b". A null or empty list
        // means a single-slot request.
        if (!sraAdUnitIds.isNullOrEmpty()) {
            queryMap["sra_urls"] = sraAdUnitIds.joinToString(",") { "iu=$it" }
            logDebug("S2S: Requesting ${sraAdUnitIds.size} SRA slots", TAG)
        }

        logDebug("S2S: Fetching ad from server, sz=${sz}", TAG)
        val response = restAdapter.fetchAd(queryMap)

        // A non-2xx reply throws with its status code and error body (which can print as "null").
        // The callers catch this and report code 1002.
        if (!response.isSuccessful) {
            val errorBody = response.errorBody()?.string()
            throw S2SException("HTTP ${response.code()}: $errorBody")
        }

        val responseBody = response.body()?.string()
        // A null, empty or whitespace-only body is treated the same as an HTTP failure.
        if (responseBody.isNullOrBlank()) {
            throw S2SException("Empty response body from GAM server")
        }

        logDebug("S2S: Received ad response, length=${responseBody.length}", TAG)
        return responseBody
    }

    // Keeps only the slots that carry an ad; falls back to the whole response when it has no slots or cannot be parsed.
    private fun extractFilledSlotResponses(adResponse: String): List<String> {
        // A parse error, a top-level value that is not an object, or a "slots" member that is not
        // an array makes this block throw, and the whole response is returned instead.
        return runCatching {
            val json = JsonParser.parseString(adResponse).asJsonObject
            val slots = json.getAsJsonArray("slots") ?: return listOf(adResponse)

            slots
                .mapNotNull { element ->
                    val slot = if (element.isJsonObject) element.asJsonObject else null
                    val adNetworks = slot?.getAsJsonArray("ad_networks")
                    // A slot counts as filled when any of its `ad_networks` entries is an object
                    // with an "ad" key. Slots that are not objects, or that lack `ad_networks`,
                    // are dropped, so the list can come back empty.
                    val isFilled = adNetworks?.any { networkElement ->
                        networkElement.isJsonObject &&
                                networkElement.asJsonObject.has("ad")
                    } == true
                    // The kept slot is re-serialized on its own, so each returned string is one
                    // slot's JSON.
                    if (isFilled) slot.toString() else null
                }
        }.getOrDefault(listOf(adResponse))
    }
}
