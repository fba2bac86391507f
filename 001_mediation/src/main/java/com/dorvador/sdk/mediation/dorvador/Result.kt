package com.dorvador.sdk.mediation.dorvador

/**
 * A generic result type that can be used to represent success or failure.
 *
 * @param R the type of the result.
 */
internal sealed class Result<out R>
