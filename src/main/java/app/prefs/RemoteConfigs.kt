/*
 * Parses JSON strings from Firebase Remote Config into typed config objects with the shared Moshi
 * instance. Each getter reads its own key, gets a Moshi adapter for the target class and converts
 * the string. Any exception thrown while parsing is logged through Timber and becomes null, so
 * callers must handle a missing config.
 */
package app.prefs

import app.util.MoshiHolder

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import easy.radio.scanner.tuner.fmradio.config.AdConfig
import easy.radio.scanner.tuner.fmradio.config.IAdConfig
import easy.radio.scanner.tuner.fmradio.config.PremiumProducts
import easy.radio.scanner.tuner.fmradio.config.RateConfig
import timber.log.Timber

object RemoteConfigs {
    /**
     * Obtained once, when this object is first used; every getter reads from this same instance.
     */
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    fun getAdConfig(): AdConfig? {
        val configJson = remoteConfig.getString("ad_config")
        return try {
            // A fresh adapter is requested on each call, but Moshi caches adapters per type, so
            // repeated calls stay cheap.
            MoshiHolder.moshi.adapter(AdConfig::class.java).fromJson(configJson)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse ad_config.")
            null
        }
    }

    fun getPremiumProducts(): PremiumProducts? {
        val configJson = remoteConfig.getString("premium_products")
        return try {
            MoshiHolder.moshi.adapter(PremiumProducts::class.java).fromJson(configJson)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse premium_products config.")
            null
        }
    }

    fun getIadConfig(): IAdConfig? {
        val configJson = remoteConfig.getString("iad_config")
        return try {
            MoshiHolder.moshi.adapter(IAdConfig::class.java).fromJson(configJson)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse iad_config.")
            null
        }
    }

    fun getRateConfig(): RateConfig? {
        val configJson = remoteConfig.getString("rate_config")
        return try {
            MoshiHolder.moshi.adapter(RateConfig::class.java).fromJson(configJson)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse rate_config.")
            null
        }
    }
}
