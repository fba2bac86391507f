/*
 * Supplies a key string to library code: getSecretKey returns the same compiled-in constant on
 * every call, whatever context is passed.
 */
package com.dorvador.sdk.mediation.internal

import android.content.Context
import androidx.annotation.RestrictTo

/**
 * Provides access to the secret key.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object EncryptionUtils {
    
    private const val SECRET_KEY = "YOUR_SECRET_KEY"

    fun getSecretKey(context: Context): String {
        return SECRET_KEY
    }
}
