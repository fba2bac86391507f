/*
 * Generic map converter base for Room; fromMap and toMap each throw NullPointerException on every
 * call.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter

open class MapConverter<T, M> {
    @TypeConverter
    fun fromMap(map: Map<T, M>): String {
        throw NullPointerException()
    }

    @TypeConverter
    fun toMap(mapString: String): Map<T, M> {
        throw NullPointerException()
    }
}
