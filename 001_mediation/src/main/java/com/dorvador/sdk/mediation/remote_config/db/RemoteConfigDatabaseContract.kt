/*
 * Table, column and query names shared by the Room entities, DAOs and database builder, so
 * annotations and SQL stay in agreement.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.annotation.Keep

@Keep
internal object RemoteConfigDatabaseContract {

    const val DB_NAME = "remoteConfig_db"
    /**
     * Changing this causes a destructive migration in RemoteConfigDatabase, wiping stored configs.
     */
    const val DB_VERSION = 19

    @Keep
    object RemoteConfig {
        const val TABLE_NAME = "remote_config"
        const val COLUMN_CONFIG = "config"
        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_REFRESH_TIME = "refreshTime"
        const val COLUMN_MAX_FETCH_RETRY = "maxFetchRetry"
        const val COLUMN_UPDATED_AT = "updatedAt"

        /**
         * :sdkVersion binds to the DAO parameter of the same name; because sdkVersion is the
         * primary key, at most one row matches.
         */
        const val SELECT_CONFIG_BY_SDK_VERSION = "SELECT * FROM $TABLE_NAME WHERE sdkVersion = :sdkVersion LIMIT 1"
        const val DELETE_ALL_CONFIG_EXCEPT = "DELETE FROM $TABLE_NAME WHERE sdkVersion != :sdkVersion"
    }

    @Keep
    object RemoteConfigTargeting {
        const val TABLE_NAME = "remote_config_targeting"
        const val COLUMN_CONFIG = "config"
        const val COLUMN_TIMESTAMP = "timestamp"

        /**
         * Takes no version and returns the row with the largest timestamp; among equal timestamps,
         * which row comes back is unspecified.
         */
        const val SELECT_CONFIG_BY_SDK_VERSION = "SELECT * FROM $TABLE_NAME ORDER BY timestamp DESC LIMIT 1"
        const val DELETE_ALL_CONFIG = "DELETE FROM $TABLE_NAME"
    }

    @Keep
    object RemoteConfigAmazon {
        const val TABLE_NAME_AMAZON = "remote_config_amzpp"
        const val COLUMN_AMAZON_CONFIG = "config"
        const val COLUMN_AMAZON_TIMESTAMP = "timestamp"
    }
}
