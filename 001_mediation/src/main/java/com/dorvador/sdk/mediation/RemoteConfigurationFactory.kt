package com.dorvador.sdk.mediation

/**
 * Factory class to create Remote Config
 * */
class RemoteConfigurationFactory
