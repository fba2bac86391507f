package com.dorvador.sdk.mediation.dorvador

/**
 * A successful result.
 *
 * @param R the type of the result.
 * @property data the data resulting from the successful operation.
 */
internal class Success<R>(val data: Ad) : Result<R>()
