/*
 * Parameters for a placement: its id and an optional bid price range.
 */
package com.dorvador.sdk.mediation.customevent

import androidx.annotation.Keep

@Keep
data class ServerParameter(
    val placementId: String?,
    val yieldGroupBidPriceRange: String? = null
)
