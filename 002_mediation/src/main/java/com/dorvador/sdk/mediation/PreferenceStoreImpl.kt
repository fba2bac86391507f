/*
 * Implements PreferenceStore over one private SharedPreferences file, which is opened lazily on
 * first access, so construction does no disk work.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import androidx.core.content.edit

internal class PreferenceStoreImpl(private val context: Context) : PreferenceStore {
    private val prefs by lazy {
        context.getSharedPreferences(
            "com.dorvador.sdk.mediation.dorvaDorPrefs",
            Context.MODE_PRIVATE
        )
    }

    /**
     * A missing key reads as false here and as 0 in getLong, so an unset flag or count looks the
     * same as a stored false or zero.
     */
    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit {
            putBoolean(key, value)
        }
    }

    override fun putLong(key: String, value: Long) {
        prefs.edit {
            putLong(key, value)
        }
    }

    override fun getLong(key: String): Long = prefs.getLong(key, 0L)
}
