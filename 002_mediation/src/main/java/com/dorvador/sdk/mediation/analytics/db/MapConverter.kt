/*
 * Generic Room converter between a Map and Gson JSON text; a subclass supplies a TypeToken whose
 * type gives Gson the key and value types when parsing.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal open class MapConverter<T, M>(val typeToken: TypeToken<Map<T, M>>) {
  private val gson = Gson()

  @TypeConverter
  fun fromMap(map: Map<T, M>): String {
    return gson.toJson(map)
  }

  @TypeConverter
  fun toMap(mapString: String): Map<T, M> {
    return gson.fromJson(mapString, typeToken.type)
  }
}
