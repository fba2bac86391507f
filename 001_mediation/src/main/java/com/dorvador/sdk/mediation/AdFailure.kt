/*
 * Failed AdResult variant that carries an AdError instead of an ad.
 */
package com.dorvador.sdk.mediation

class AdFailure(
    val error: AdError,
) : AdResult<Nothing>()
