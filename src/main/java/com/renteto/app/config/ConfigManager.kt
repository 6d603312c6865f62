package com.renteto.app.config

import android.content.Context
import com.renteto.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Named server environments. The chosen one is kept in prefs; each base URL is a string resource
 * (res/values/config.xml). Retrofit reads baseUrl once, so a switch takes effect at the next start.
 */
@Singleton
class ConfigManager @Inject constructor(@ApplicationContext private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val environments = linkedMapOf(
        "development" to R.string.base_url_development,
        "staging" to R.string.base_url_staging,
        "production" to R.string.base_url_production
    )

    val environmentNames: List<String> get() = environments.keys.toList()

    val currentEnvironmentName: String
        get() = prefs.getString(KEY_ENVIRONMENT, null)?.takeIf { it in environments } ?: DEFAULT_ENVIRONMENT

    fun switchEnvironment(name: String) {
        if (name in environments) prefs.edit().putString(KEY_ENVIRONMENT, name).apply()
    }

    val baseUrl: String get() = context.getString(environments.getValue(currentEnvironmentName))

    companion object {
        private const val PREFS_NAME = "app_config"
        private const val KEY_ENVIRONMENT = "environment"
        private const val DEFAULT_ENVIRONMENT = "development"
    }
}
