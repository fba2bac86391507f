/*
 * Binds MapConverter to maps from string keys to string lists.
 */
package com.dorvador.sdk.mediation.analytics.db

import com.google.gson.reflect.TypeToken

internal class StringMapConverter :
  MapConverter<String, List<String>>(object : TypeToken<Map<String, List<String>>>() {})
