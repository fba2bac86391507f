@file:JvmName("GAMDirectCustomAdapterKt")

package com.dorvador.sdk.mediation.gam.adapter

import android.os.Bundle

import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback

import org.json.JSONObject

/**
 * Returns the parsed pair, or null. If KEY_PARAMETER is absent, the result is null and no error is
 * reported. If the JSON is malformed or either key is missing, the callback gets code 10 and the
 * result is null.
 */
fun <T, M> extractServerParameter(
    serverExtra: Bundle,
    callback: MediationAdLoadCallback<T, M>
) = runCatching {
    serverExtra.getString(GAMDirectCustomAdapter.KEY_PARAMETER)?.run {
        JSONObject(this).run {
            // JSONObject.getString throws on a missing key and turns non-string values into text,
            // so a numeric bid price is accepted.
            ServerParameter(
                getString(GAMDirectCustomAdapter.KEY_YIELD_GROUP_BID_PRICE),
                getString(GAMDirectCustomAdapter.KEY_ADUNIT_ID)
            )
        }
    }
}.onFailure {
    callback.onFailure(
        AdError(
            10, "json parsing error enter parameter correctly", ""
        )
    )
    "json parsing error is ${it.message}".log()
}.getOrNull()
