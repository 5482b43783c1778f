package easy.radio.scanner.tuner.fmradio

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import app.network.ApiProvider
import app.network.AppStartupTask
import app.network.HttpClientFactory
import app.prefs.UserPrefs
import app.repository.StationRepository
import app.util.DeviceIdUtil
import app.util.logging.AppLogTree
import app.util.logging.NullCheckLogTree
import java.io.File
import t.o.m
import t.o.v_2
import v.d
import v.h
import v.j
import v.k
import w.c.b.e.g.a.pe

@SuppressLint("Registered")
open class RadioApp : Application(), m, k {

    val database: StationRepository
        get() = synchronized(ApiProvider) {
            ApiProvider.repository ?: ApiProvider.provideRepository(this).also { ApiProvider.repository = it }
        }

    /**
     * Raised here on ON_START and cleared by onAppBackgrounded on ON_STOP.
     */
    @v_2(t.o.i.a.ON_START)
    fun onAppForegrounded() {
        pe.e_4 = true
    }

    @v_2(t.o.i.a.ON_STOP)
    fun onAppBackgrounded() {
        pe.e_4 = false
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        if (!t.s.a.b) {
            var info: ApplicationInfo? = null
            try {
                // If reading applicationInfo throws, the error is swallowed and installation is
                // skipped rather than failing.
                try {
                    info = applicationInfo
                } catch (e: RuntimeException) {
                }
                if (info != null) {
                    t.s.a.c(this, File(info.sourceDir), File(info.dataDir), "secondary-dexes", "", true)
                }
            } catch (e: Exception) {
                Log.e("MultiDex", "MultiDex installation failure", e)
                throw RuntimeException("MultiDex installation failed (" + e.message + ").")
            }
        }
    }

    override fun onCreate() {
        val context = applicationContext
        // Assigned before super.onCreate(), ahead of every other startup step.
        pe.d_3 = context
        super.onCreate()
        t.o.w_2.i_2.f.a(this)
        // The id is generated and stored once, when none exists; later launches reuse it.
        if (UserPrefs.getDeviceId("").isNullOrEmpty()) {
            val id = DeviceIdUtil.deviceId
            UserPrefs.putString("device_id", id)
        }
        e0.a.a.a(NullCheckLogTree())
        e0.a.a.a(AppLogTree(this))
        w.c.c.c.e(this)
        // getAndSet lets this block run at most once per process; registering the zone rules a
        // second time would hit the throws below.
        if (!w.e.a.a.a.getAndSet(true)) {
            val zoneRulesInitializer = w.e.a.b(this, "org/threeten/bp/TZDB.dat")
            if (c0.b.a.x.g.a.get()) {
                throw IllegalStateException("Already initialized")
            }
            if (!c0.b.a.x.g.b.compareAndSet(null, zoneRulesInitializer)) {
                throw IllegalStateException("Initializer was already set, possibly with a default during initialization")
            }
        }
        // Ordinals 0 and 1 pick fixed modes; any other value uses a different mode before Android
        // Q than from Q on.
        when (UserPrefs.getThemeMode().ordinal) {
            0 -> {
                t.b.a.m.z(1)
            }
            1 -> {
                t.b.a.m.z(2)
            }
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    t.b.a.m.z(-1)
                } else {
                    t.b.a.m.z(3)
                }
            }
        }

        // Started last, after prefs, logging, time zones and theme are set up.
        val task = AppStartupTask(this)
        z.l.a(task).start()
    }

    override fun a(): h {
        val builder = j(this)
        builder.d = 0.25
        val transition = v.c0.a(100)
        val defaults = builder.c_3
        // Copies every default field, replacing only the second with the transition.
        builder.c_3 = d(
            defaults.a_4, transition, defaults.c_3, defaults.d_3, defaults.e, defaults.f,
            defaults.g_3, defaults.h, defaults.i, defaults.j, defaults.k, defaults.l
        )
        val storageFactory = HttpClientFactory(this)
        builder.b = v.d0.b(pe.I0(storageFactory))
        return builder.a()
    }

    companion object {
        /**
         * JvmField exposes this to Java as a plain static field.
         */
        @JvmField
        val DEFAULT_VALUE: Int = 0
    }
}
