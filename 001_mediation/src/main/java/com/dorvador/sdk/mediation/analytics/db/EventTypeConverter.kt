/*
 * Lets Room store an analytics Event as a Gson JSON string and rebuild it from that string when
 * rows are read.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter
import com.dorvador.sdk.mediation.analytics.Event
import com.google.gson.Gson

internal class EventTypeConverter {
    private val gson: Gson = Gson()

    @TypeConverter
    fun fromEvent(event: Event): String {

        return gson.toJson(event)
    }

    @TypeConverter
    fun toEvent(eventString: String): Event {
        return gson.fromJson(eventString, Event::class.java)
    }
}
