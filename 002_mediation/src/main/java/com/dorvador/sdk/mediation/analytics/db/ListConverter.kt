/*
 * Generic Room converter between a List and Gson JSON; subclasses pass the full generic Type so
 * that parsing keeps the element type.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import java.lang.reflect.Type

internal open class ListConverter<T>(val typeToken: Type) {
  private val gson = Gson()

  @TypeConverter
  fun fromList(list: List<T>): String {
    return gson.toJson(list)
  }

  @TypeConverter
  fun toList(listString: String): List<T> {
    return gson.fromJson(listString, typeToken)
  }
}
