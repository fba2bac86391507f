/*
 * Room type converters that store an AdRequestConfiguration and a map from strings to string lists
 * as Gson JSON text, and parse them back.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class AdRequestionConfigurationConverter {
  private val gson = Gson()

  @TypeConverter
  fun fromAdRequestConfiguration(adRequestConfiguration: AdRequestConfiguration): String {
    return gson.toJson(adRequestConfiguration)
  }

  @TypeConverter
  fun toAdRequestConfiguration(adRequestConfigurationString: String): AdRequestConfiguration {
    return gson.fromJson(adRequestConfigurationString, AdRequestConfiguration::class.java)
  }

  @TypeConverter
  fun fromCustomTargetingValues(map: Map<String, List<String>>): String {
    return gson.toJson(map)
  }

  @TypeConverter
  fun toCustomTargetingValues(mapString: String): Map<String, List<String>> {
    // The anonymous TypeToken subclass keeps the generic Map<String, List<String>> type, which a
    // class literal would erase, so Gson can rebuild the nested lists.
    val typeToken: TypeToken<Map<String, List<String>>> =
      object : TypeToken<Map<String, List<String>>>() {}
    return gson.fromJson(mapString, typeToken.type)
  }
}
