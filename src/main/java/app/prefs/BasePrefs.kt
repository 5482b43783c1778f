/*
 * Typed reads and writes over one lazily opened SharedPreferences, fronted by a 32-entry LRU
 * cache. Getters use a cached value only if its type matches the requested one, and otherwise read
 * the preferences with the given default. Putters update the cache first, then write with apply.
 */
package app.prefs

import android.content.SharedPreferences
import android.util.LruCache

abstract class BasePrefs {
    @get:JvmName("lazyPrefs")
    private val prefs by lazy(PreferencesProvider)
    private val memoryCache = LruCache<String, Any>(32)

    fun getPrefs(): SharedPreferences {
        return prefs
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        val cached = memoryCache.get(key)
        return if (cached is Boolean) cached else getPrefs().getBoolean(key, default)
    }

    fun putBoolean(key: String, value: Boolean) {
        // Empty keys are still written to the preferences but are never cached.
        if (key.isNotEmpty()) {
            memoryCache.put(key, value)
        }
        getPrefs().edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long {
        val cached = memoryCache.get(key)
        return if (cached is Long) cached else getPrefs().getLong(key, default)
    }

    fun putLong(key: String, value: Long) {
        if (key.isNotEmpty()) {
            memoryCache.put(key, value)
        }
        getPrefs().edit().putLong(key, value).apply()
    }

    fun getString(key: String, default: String?): String? {
        val cached = memoryCache.get(key)
        return if (cached is String) cached else getPrefs().getString(key, default)
    }

    fun putString(key: String, value: String?) {
        // Null or empty strings are evicted rather than cached, so later reads fall back to the
        // preferences.
        if (value.isNullOrEmpty()) {
            memoryCache.remove(key)
        } else {
            memoryCache.put(key, value)
        }
        getPrefs().edit().putString(key, value).apply()
    }
}
