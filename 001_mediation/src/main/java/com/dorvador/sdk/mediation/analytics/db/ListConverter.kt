/*
 * Generic Room converter base whose two conversions each throw NullPointerException on every call,
 * whatever the input.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter

open class ListConverter<T> {
    @TypeConverter
    fun fromList(list: List<T>): String {
        throw NullPointerException()
    }

    @TypeConverter
    fun toList(listString: String): List<T> {
        throw NullPointerException()
    }
}
