package com.dorvador.sdk.mediation

/**
 * the interface for accessing the SharedPreferences.
 * */
interface PreferenceStore {
    /**
     * stores the long value for the key.
     * */
    fun putLong(key: String, time:Long)
    /**
     * gets the long value for the key, 0 if absent.
     * */
    fun getLong(key: String):Long
}
