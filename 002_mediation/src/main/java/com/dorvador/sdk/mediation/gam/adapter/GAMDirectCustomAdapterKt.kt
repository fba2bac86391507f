@file:JvmName("GAMDirectCustomAdapterKt")

package com.dorvador.sdk.mediation.gam.adapter

import android.os.Bundle

import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.mediation.MediationAdLoadCallback

import org.json.JSONObject

/**
 * Returns the parsed pair, or null. If KEY_PARAMETER is absent, the result is null and no error is
 * reported. If the JSON is malformed or either key is missing, the error is logged and the result
 * is null; the caller reports the single load failure.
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
    "json parsing error enter parameter correctly".log()
    "json parsing error is ${it.message}".log()
}.getOrNull()
