/*
 * Backs PreferenceStore with one private SharedPreferences file, which is opened only on first
 * use.
 */
package com.dorvador.sdk.mediation

import android.content.Context

/**
 * the implementation for accessing the SharedPreferences.
 * */
class PreferenceStoreImpl(val context : Context) : PreferenceStore {

    private val prefs by lazy {
        context.getSharedPreferences("com.dorvador.sdk.mediation.dorvaDorPrefs",Context.MODE_PRIVATE)
    }
    override fun putLong(key: String, time: Long) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getLong already sees the new value.
        prefs.edit().apply{
            putLong(key,time)
        }.apply()
    }

    override fun getLong(key: String): Long {
       return  prefs.getLong(key,0)
    }

}
