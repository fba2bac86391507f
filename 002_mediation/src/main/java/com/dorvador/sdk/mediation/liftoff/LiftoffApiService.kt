/*
 * Builds bid requests and sends them through a Retrofit client that is created lazily on first
 * use. build must run before getAd, because getAd reads the lateinit helper, package name and app
 * id. Without it, Kotlin throws UninitializedPropertyAccessException. The base URL is resolved
 * only once, when the lazy service is first created, so changing the system property afterwards
 * has no effect on requests.
 */
package com.dorvador.sdk.mediation.liftoff

import android.content.Context
import com.dorvador.sdk.mediation.analytics.AdIdentifierHelper
import com.dorvador.sdk.mediation.analytics.ULID
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LiftoffApiService {

    internal const val BASE_URL = "https://rtb.ads.vungle.com/"

    /**
     * The system property "dorvador.liftoffRtbOrigin" (for example "http://127.0.0.1:8080")
     * replaces BASE_URL when the service is built; unset, BASE_URL stands.
     */
    private fun baseUrl(): String =
        System.getProperty("dorvador.liftoffRtbOrigin")?.let { it.trimEnd('/') + "/" } ?: BASE_URL

    private const val PUBLISHER_ID = "YOUR_LIFTOFF_PUBLISHER_ID"

    /**
     * First accessed in the first getAd call; that single client then serves every later request.
     */
    private val service: LiftoffApi by lazy {
        val builder = OkHttpClient.Builder()
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LiftoffApi::class.java)
    }
    private lateinit var adIdentifierHelper: AdIdentifierHelper
    private lateinit var packageName: String
    private lateinit var appId: String

    fun build(context: Context, appId: String) {
        adIdentifierHelper = AdIdentifierHelper(context)
        packageName = context.packageName
        this.appId = appId
    }

    fun getAd(
        placement: String,
        bidToken: String
    ): Call<LiftoffAdResponse> {
        // The request is filled in place; if it carries no impression entry, the placement and bid
        // token are never set.
        val body = LiftoffAdRequest().apply {
            id = ULID.generate()
            imp?.firstOrNull()?.apply {
                id = "1"
                tagid = placement
                ext.vungle.bidtoken = bidToken
            }
            device.apply {
                ua = adIdentifierHelper.userAgentString
                ifa = adIdentifierHelper.advertisingId
            }
            user.apply {
                id = adIdentifierHelper.advertisingId
            }
            // apply returns app itself, so the trailing assignment writes the publisher id into
            // app.publisher.
            app.apply {
                id = appId
            }.publisher.id = PUBLISHER_ID

            app.bundle = packageName

            test = 0
        }

        // The returned Call has not run yet; the caller decides when to enqueue it.
        return service.getAd(body)
    }
}
