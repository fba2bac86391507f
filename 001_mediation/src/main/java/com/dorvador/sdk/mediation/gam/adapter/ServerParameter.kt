/*
 * Holds the bid price text and ad unit id parsed from server parameters.
 */
package com.dorvador.sdk.mediation.gam.adapter

data class ServerParameter(
    val yieldGroupBidPriceRange: String,
    val adUnitId: String = ""
)
