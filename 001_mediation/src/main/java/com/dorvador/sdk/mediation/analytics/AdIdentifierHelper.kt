/*
 * Collects identifiers for analytics as soon as it is constructed. Device build fields are copied
 * into a map right away, while the advertising ID and the public IP are fetched on IO coroutines
 * under this instance's Job. Callers read empty strings until each fetch finishes, and then either
 * the real value or a fixed placeholder. The companion helper classifies the current connection
 * without needing an instance.
 */
package com.dorvador.sdk.mediation.analytics

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresPermission
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext

class AdIdentifierHelper(
    private val context: Context
) : CoroutineScope {

    /**
     * Stored when tracking is limited, the ID is null or the lookup throws.
     */
    private val defaultAdvertisingId = "000-000-000"
    private val fallbackIp = "000-00-00-00"
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Generated once per instance, when the object is built.
     */
    val uniqueId: String = ULID.generate()

    val deviceInfo: MutableMap<String, String> = mutableMapOf()

    /**
     * Volatile so that a write from an IO thread becomes visible to callers on other threads.
     */
    @Volatile
    var advertisingId: String

    @Volatile
    var publicIp: String

    /**
     * Kotlin needs both fields set before the launches can run, and the empty value lets callers
     * tell a pending fetch from a finished one.
     */
    init {
        advertisingId = ""
        publicIp = ""
        launchAdvertisingIdFetch()
        fetchPublicIpAsync()
        collectDeviceInfo()
    }

    private fun collectDeviceInfo() {
        deviceInfo["brd"] = Build.BRAND
        deviceInfo["mfr"] = Build.MANUFACTURER
        deviceInfo["mdl"] = Build.MODEL
        deviceInfo["dev"] = Build.DEVICE
        deviceInfo["prd"] = Build.PRODUCT
        deviceInfo["ver"] = Build.VERSION.RELEASE
        deviceInfo["sdk"] = Build.VERSION.SDK_INT.toString()
    }

    private fun launchAdvertisingIdFetch() {
        launch {
            loadAdvertisingId()
        }
    }

    /**
     * Runs off the main thread because getAdvertisingIdInfo blocks, and the limit-ad-tracking flag
     * takes priority over a present ID.
     */
    private fun loadAdvertisingId() {
        advertisingId = try {
            val info: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (info.isLimitAdTrackingEnabled) defaultAdvertisingId else info.id ?: defaultAdvertisingId
        } catch (e: Exception) {
            defaultAdvertisingId
        }
    }

    private fun fetchPublicIpAsync() {
        launch(Dispatchers.IO) {
            try {
                val url = URL("https://api.ipify.org")
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"

                // A 200 stores the whole body text unchanged, while any other status or exception
                // stores fallbackIp.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    publicIp = connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    publicIp = fallbackIp
                }
            } catch (e: Exception) {
                publicIp = fallbackIp
            }
        }
    }

    companion object {

        @JvmStatic
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        fun getConnectionType(context: Context): String {

            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // Transports are checked in order, so a network that reports both Wi-Fi and
                // cellular gives WIFI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network: Network? = cm.activeNetwork
                    if (network == null) return "NONE"
                    val nc: NetworkCapabilities = cm.getNetworkCapabilities(network) ?: return "NONE"

                    return when {
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                        else -> "UNKNOWN"
                    }
                } else {
                    // Below API 23 the deprecated NetworkInfo is used, and a disconnected active
                    // network counts as NONE.
                    @Suppress("DEPRECATION")
                    val ni = cm.activeNetworkInfo ?: return "NONE"
                    @Suppress("DEPRECATION")
                    return if (!ni.isConnected) "NONE" else when (ni.type) {
                        ConnectivityManager.TYPE_WIFI -> "WIFI"
                        ConnectivityManager.TYPE_MOBILE -> "CELLULAR"
                        ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                        else -> "UNKNOWN"
                    }
                }
            } catch (e: Throwable) {
                Log.d("AnalyticsHelper", "Exception is " + e.message)
                return "NONE"
            }
        }
    }
}
