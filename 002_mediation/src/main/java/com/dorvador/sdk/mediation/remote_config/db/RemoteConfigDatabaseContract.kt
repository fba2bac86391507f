/*
 * Holds the database name, schema version, and table and column names shared by the entities, DAO
 * queries and database builder, so the SQL and annotations stay in step.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.annotation.Keep

@Keep
object RemoteConfigDatabaseContract {
    const val DB_NAME = "remoteConfig_db"
    /**
     * Raising this after a schema change makes Room drop and rebuild every table, losing cached
     * configs, because destructive migration is enabled.
     */
    const val DB_VERSION = 18

    object RemoteConfig {
        const val TABLE_NAME = "remote_config"
        const val COLUMN_REFRESH_TIME = "refreshTime"
        const val COLUMN_CONFIG = "config"
        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_UPDATED_AT = "updatedAt"

        const val COLUMN_MAX_FETCH_RETRY = "maxFetchRetry"
    }
    object RemoteConfigAmazon {
        /**
         * Column names repeat across tables; only the table name keeps them apart.
         */
        const val TABLE_NAME_AMAZON = "remote_config_amzpp"
        const val COLUMN_AMAZON_CONFIG = "config"
        const val COLUMN_AMAZON_TIMESTAMP = "timestamp"

    }

    object RemoteConfigTargeting {
        const val TABLE_NAME_TARGETING = "remote_config_targeting"
        const val COLUMN_TARGETING_CONFIG = "config"
        const val COLUMN_TARGETING_TIMESTAMP = "timestamp"

    }

}
