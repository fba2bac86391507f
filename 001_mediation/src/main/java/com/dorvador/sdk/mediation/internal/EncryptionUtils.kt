package com.dorvador.sdk.mediation.internal

import android.content.Context
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object EncryptionUtils {
    fun checkContext(context: Context) {
        // Performs no check beyond requiring a non-null context.
    }
}
