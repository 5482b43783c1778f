// Stand-in for the MoPub ad SDK's start-up (com.mopub.common): MoPub.initializeSdk marks the SDK
// ready and calls the listener on the main thread. No server is contacted.
package com.mopub.common

import android.content.Context
import android.os.Handler
import android.os.Looper

interface SdkInitializationListener {
    fun onInitializationFinished()
}

class SdkConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = SdkConfiguration(adUnitId)
    }
}

object MoPub {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun isSdkInitialized() = initialized

    @JvmStatic
    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener?) {
        // Context and configuration go unused; MoPub's SDK initializes with the configured ad
        // unit.
        Handler(Looper.getMainLooper()).post {
            initialized = true
            listener?.onInitializationFinished()
        }
    }
}
