/*
 * Binds ListConverter to nullable-string lists through an anonymous TypeToken.
 */
package com.dorvador.sdk.mediation.analytics.db

import com.google.gson.reflect.TypeToken

internal class StringListConverter : ListConverter<String?>(object : TypeToken<List<String?>>() {}.type)
