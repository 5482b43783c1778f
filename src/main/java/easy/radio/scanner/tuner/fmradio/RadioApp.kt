/*
 * Sets up the app process when it starts. onCreate stores the context, makes sure a device id
 * exists, plants log trees, starts Firebase, the rate prompt counter and time zone data, applies
 * the saved theme, and then starts a startup task. attachBaseContext runs before onCreate and
 * installs MultiDex there. The class also watches the process lifecycle to keep the foreground and
 * background flags in the companion. It hands out a repository cached in ApiProvider and supplies
 * Coil's image loader.
 */
package easy.radio.scanner.tuner.fmradio

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.network.ApiProvider
import app.network.AppStartupTask
import app.network.HttpClientFactory
import app.prefs.UserPrefs
import app.rater.RatePrompt
import app.theme.Theme
import app.repository.StationRepository
import app.util.DeviceIdUtil
import app.util.logging.AppLogTree
import app.util.logging.NoOpLogTree
import coil.ImageLoader
import coil.ImageLoaderBuilder
import coil.ImageLoaderFactory
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import timber.log.Timber

@SuppressLint("Registered")
open class RadioApp : Application(), LifecycleObserver, ImageLoaderFactory {

    /**
     * Builds the repository on first access and caches it in ApiProvider. Holding the ApiProvider
     * lock around both the check and the store keeps two threads that arrive together from each
     * building one.
     */
    val database: StationRepository
        get() = synchronized(ApiProvider) {
            ApiProvider.repository ?: ApiProvider.provideRepository(this).also { ApiProvider.repository = it }
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        isForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        isForeground = false
        // onAppForegrounded does not clear isBackground, so after the first stop it stays true
        // even when the app is back on screen.
        isBackground = true
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        val context = applicationContext
        // Set before super.onCreate so that code run from it can already read appContext.
        appContext = context
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // A new id is made only when the stored id is missing or empty, so an existing id survives
        // restarts.
        if (UserPrefs.getDeviceId("").isNullOrEmpty()) {
            val id = DeviceIdUtil.deviceId
            UserPrefs.putString("device_id", id)
        }
        Timber.plant(NoOpLogTree())
        Timber.plant(AppLogTree(this))
        FirebaseApp.initializeApp(this)
        // Each app start counts one use for the rate prompt.
        RatePrompt.recordUse(this, false)
        AndroidThreeTen.init(this)
        // Light and dark pick fixed modes; auto uses a different mode before Android Q than from
        // Q on.
        when (UserPrefs.getThemeMode()) {
            Theme.LIGHT -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            Theme.DARK -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                }
            }
        }

        val task = AppStartupTask(this)
        // The startup task runs on a plain new thread, so onCreate returns without waiting for it.
        Thread(task).start()
    }

    /**
     * Coil calls this because the class is an ImageLoaderFactory. The memory cache may take a
     * quarter of the available memory, images fade in over 100 ms, and requests go through the
     * HttpClientFactory call factory.
     */
    override fun newImageLoader(): ImageLoader {
        val storageFactory = HttpClientFactory(this)
        return ImageLoaderBuilder(this)
            .availableMemoryPercentage(0.25)
            .crossfade(100)
            .callFactory(storageFactory)
            .build()
    }

    companion object {
        /** The application context, set first thing in onCreate. */
        @JvmStatic
        lateinit var appContext: Context

        /** The app is on screen (process started, not stopped). */
        @JvmStatic
        var isForeground = false

        /** The app has been on screen and went to the background since. */
        @JvmStatic
        var isBackground = false
    }
}
