/*
 * Holds the bid price range and ad unit parsed from the server parameter.
 */
package com.dorvador.sdk.mediation.admob.adapter

data class ServerParameter(
    val yieldGroupBidPriceRange: String,
    val adUnitId: String = ""
)
