package com.dorvador.sdk.mediation.analytics

/**
 * Error codes 1 to 6. Each value must stay unique, since the number alone identifies the error.
 */
internal object ErrorConstants {
    // Configuration Not Found Error
    const val PARAM_CONFIG_NOT_FOUND = 1

    // Couldn't find an appropriate placement config
    const val PARAM_PLACEMENT_NOT_FOUND = 2

    // noFill
    const val PARAM_NO_FILL = 3

    // Couldn't cache response
    const val PARAM_UNABLE_TO_CACHE_RESPONSE = 4

    // Response is expired
    const val PARAM_TTL_EXPIRED = 5

    // Internal SDK Error
    const val PARAM_INTERNAL_SDK_ERROR = 6
}
