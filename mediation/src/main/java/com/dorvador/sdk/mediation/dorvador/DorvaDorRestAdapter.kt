package com.dorvador.sdk.mediation.dorvador

/**
 * REST adapter for the DorvaDor ad server; [DorvaDorRestAdapterImpl] holds the Retrofit service.
 */
internal interface DorvaDorRestAdapter
