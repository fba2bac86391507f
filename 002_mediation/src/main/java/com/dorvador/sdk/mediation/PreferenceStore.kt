/*
 * A key-value store for boolean and long settings, read and written by key.
 */
package com.dorvador.sdk.mediation

interface PreferenceStore {
    fun getBoolean(key: String): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun putLong(key: String, value: Long)
    fun getLong(key: String): Long
}
