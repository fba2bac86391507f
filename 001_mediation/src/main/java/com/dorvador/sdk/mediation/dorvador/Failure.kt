package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

/**
 * A failed result.
 *
 * @property error the error.
 */
internal class Failure(val error: AdError) : Result<Nothing>()
