package com.dorvador.sdk.mediation.dorvador

/**
 * Returns a new DorvaDorAdLoader on each call, never a shared one.
 */
internal object DorvaDorInterstitialAdLoaderProvider : Function0<DorvaDorAdLoader> {
    override fun invoke(): DorvaDorAdLoader {
        return DorvaDorAdLoader()
    }
}
