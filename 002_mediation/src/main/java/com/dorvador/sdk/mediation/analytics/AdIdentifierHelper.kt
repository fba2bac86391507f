/*
 * Gathers device data for analytics: an advertising ID, the device's public IP, a session ID fixed
 * for each instance, Build fields and the current network type. Construction launches two
 * coroutines on the IO dispatcher under one shared Job. One reads the advertising ID and the other
 * requests the public IP over HTTP, and each writes a volatile field that starts empty. The
 * getters return placeholder strings while a lookup is pending or after it fails, except
 * advertisingId, which runs its lookup on the caller's thread if nothing has arrived yet.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AdIdentifierHelper(private val context: Context) : CoroutineScope {
    private var job = Job()
    private val INVALID_ID = "000-000-000"
    private val INVALID_IP = "000-00-00-00"
    /**
     * Generated once, so every sessionId read on this instance returns the same value.
     */
    private val SESSION_ID: String = ULID.generate()

    /**
     * Returns the live map, which is filled once during init.
     */
    val deviceDetails: Map<String, String>
        get() = deviceDetailsMap

    val publicIP: String
        get() {
            // Empty only until the fetch finishes, because both failure paths store INVALID_IP.
            if (rawPublicIP.isNotEmpty()) {
                return rawPublicIP
            }
            return INVALID_IP
        }

    val sessionId: String
        get() = SESSION_ID

    val advertisingId: String
        get() {
            if (adId.isNotEmpty()) {
                return adId
            } else {
                // If no ID has arrived yet, the pending async lookup is cancelled and the lookup
                // runs again synchronously, blocking the caller. Called from the main thread, the
                // Play services call throws, and setAdId stores INVALID_ID.
                if (job.isActive) {
                    job.cancel()
                }
                setAdId()
            }
            return adId
        }

    val userAgentString: String
        get() = System.getProperty("http.agent") ?: ""

    /**
     * Volatile so that values written by the IO coroutines are seen by getters on other threads.
     */
    @Volatile
    private var adId: String

    @Volatile
    private var rawPublicIP: String

    private val deviceDetailsMap = mutableMapOf<String, String>()

    /**
     * Order matters here. The fields are set to empty before the launches so that a fast
     * coroutine's result is not overwritten. The map declared above is initialized before
     * setDeviceDetails fills it.
     */
    init {
        adId = ""
        rawPublicIP = ""
        setAdvertisingIdAsync()
        fetchPublicIPAsync()
        setDeviceDetails()
    }

    private fun setDeviceDetails() {
        deviceDetailsMap["brd"] = Build.BRAND // Set the mobile device brand key
        deviceDetailsMap["mfr"] =
            Build.MANUFACTURER // Set the mobile device manufacturer key
        deviceDetailsMap["mdl"] = Build.MODEL // Set the mobile model key
        deviceDetailsMap["dev"] = Build.DEVICE // Set the mobile device key
        deviceDetailsMap["prd"] = Build.PRODUCT // Set the mobile product key
        deviceDetailsMap["ver"] = Build.VERSION.RELEASE // Set the mobile version key
        deviceDetailsMap["sdk"] = Build.VERSION.SDK_INT.toString() // Set the SDK key
    }

    /**
     * Runs on coroutineContext, which is IO plus the shared job.
     */
    private fun setAdvertisingIdAsync() = launch {
        setAdId()
    }

    private fun setAdId() {
        this.adId = try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // A limited-tracking setting, a null id and any exception all give INVALID_ID, so adId
            // is never empty after this returns.
            if (!adInfo.isLimitAdTrackingEnabled) {
                adInfo.id ?: INVALID_ID
            } else {
                INVALID_ID
            }
        } catch (e: Exception) {
            INVALID_ID
        }
    }

    private fun fetchPublicIPAsync() = launch(Dispatchers.IO) {
        try {
            val connection: HttpURLConnection =
                URL("https://api.ipify.org").openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            if (connection.responseCode != 200) {
                this@AdIdentifierHelper.rawPublicIP = INVALID_IP
                return@launch
            }

            // The whole response body is read as UTF-8 text with an 8 KB buffer and stored without
            // trimming or checks.
            this@AdIdentifierHelper.rawPublicIP =
                BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192)
                    .use(BufferedReader::readText)

        } catch (e: Exception) {
            this@AdIdentifierHelper.rawPublicIP = INVALID_IP
        }
    }

    override val coroutineContext: CoroutineContext
        get() {
            return Dispatchers.IO + job
        }

    @Suppress("DEPRECATION")
    fun getCurrentNetworkType(context: Context): String {
        try {
            /* Get the connectivity manager service using context.

           This method needs the access network state permission.

           Add the following line to the AndroidManifest.xml file in android

           <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" /> */
            val connectivityManager =
                context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /* Android M+ exposes the transport through network capabilities. */
                val network = connectivityManager.activeNetwork ?: return "NONE"
                val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return "NONE"

                // Checked in order, so a network that has both Wi-Fi and cellular transports
                // reports WIFI.
                return when {
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                    else -> "UNKNOWN"
                }
            } else {
                /* Handle devices running legacy Android. */
                val netInfo = connectivityManager.activeNetworkInfo
                // A network that exists but is not connected also counts as NONE.
                if (netInfo == null || !netInfo.isConnected) {
                    return "NONE"
                }
                return when (netInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> "WIFI"
                    ConnectivityManager.TYPE_MOBILE -> "CELLULAR"
                    ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                    else -> "UNKNOWN"
                }
            }
        } catch (e: Throwable) {
            Log.d("AnalyticsHelper", "Exception is ${e.message}")
            return "NONE"
        }
    }

}
