/*
 * Provides a debug-log hook that takes two strings and discards them.
 */
package com.dorvador.sdk.mediation.util

val sdkDebugLog: (String, String) -> Unit = { _, _ -> }
