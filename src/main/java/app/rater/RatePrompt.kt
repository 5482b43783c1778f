package app.rater

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import easy.radio.scanner.tuner.fmradio.config.RateConfig
import java.util.Date

/**
 * Tracks app use and decides when to show the rate prompt.
 */
object RatePrompt {

    /**
     * Minimum Days of users using the app. Double.
     */
    var minDaysUsed = 30.0
    /**
     * Minimum use count of users using the app. Long.
     */
    var minUseCount: Long = 20
    /**
     * Minimum event count of users using actual app.
     * Events are recorded with RatePrompt.recordUse(context, true).
     */
    var minEventCount: Long = -1
    /**
     * Minimum days between reminders. Double.
     */
    var daysBetweenReminders = 1.0
    /**
     * Maximum remind times. Long.
     */
    var maxRemindTimes: Long = 2

    /**
     * If show the rate prompt even the conditions not ready.
     */
    var forceShow: Boolean = false

    var spareCounter: Long = 0

    var listener: Callback? = null

    /**
     * Shared preferences name.
     */
    private val PREF_NAME = "app.rater"
    private val PREF_KEY_FIRST_USE_DATE = "first_use_date"
    private val PREF_KEY_USE_COUNT = "use_count"
    private val PREF_KEY_EVENT_COUNT = "event_count"
    private val PREF_KEY_REMIND_REQUEST_DATE = "remind_request_date"
    private val PREF_KEY_REMIND_TIMES = "remind_times"
    private val PREF_KEY_DECLINED_RATE = "declined_rate"
    private val PREF_KEY_RATED_CURRENT = "rated_current"

    private val PREF_KEY_CURRENT_VERSION = "current_version"

    /**
     * Callback of rate prompt.
     */
    interface Callback {
        fun onRateNow()

        fun onRemindLater(times: Int)
    }

    /**
     * Takes the prompt's thresholds from the (remote) rate config; its minutes become days.
     */
    fun applyConfig(config: RateConfig) {
        minDaysUsed = config.minutesUntilPrompt / (24 * 60.0)
        minUseCount = config.usesUntilPrompt
        minEventCount = config.eventsUntilPrompt
        maxRemindTimes = config.maxReminds
        daysBetweenReminders = config.daysRemind
        spareCounter = config.autoGpSeconds
    }

    /**
     * All prompt state lives in this one private preferences file.
     */
    fun getPreferences(ctx: Context): SharedPreferences {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Record use of application for each version.

     * @param isEvent if isEvent, record event; otherwise record use.
     */
    @SuppressLint("CommitPrefEdits")
    fun recordUse(context: Context, isEvent: Boolean) {
        // If the package lookup fails, the version name falls back to an empty string.
        val currentVersionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
            ""
        }

        val preferences = getPreferences(context)
        val editor = preferences.edit()

        // On first run the current version is stored so the same-version branch below is taken.
        var lastVersionName: String? = preferences.getString(PREF_KEY_CURRENT_VERSION, null)
        // If OK the PREF_KEY_CURRENT_VERSION should not be null
        if (TextUtils.isEmpty(lastVersionName)) {
            editor.putString(PREF_KEY_CURRENT_VERSION, currentVersionName)
            lastVersionName = currentVersionName
        }

        if (forceShow && lastVersionName == null) {
            throw NullPointerException()
        }

        if (TextUtils.equals(lastVersionName, currentVersionName)) {
            // lastVersion is same version with current
            if (preferences.getLong(PREF_KEY_FIRST_USE_DATE, 0) == 0L) {
                editor.putLong(PREF_KEY_FIRST_USE_DATE, Date().time)
            }
            if (!isEvent) {
                // A plain use and an event are counted separately, and one call counts only one of
                // them.
                editor.putLong(PREF_KEY_USE_COUNT, preferences.getLong(PREF_KEY_USE_COUNT, 0) + 1)
            } else {
                editor.putLong(PREF_KEY_EVENT_COUNT, preferences.getLong(PREF_KEY_EVENT_COUNT, 0) + 1)
            }
        } else {
            // Upgraded to new version
            editor.putString(PREF_KEY_CURRENT_VERSION, currentVersionName)
            editor.putLong(PREF_KEY_FIRST_USE_DATE, Date().time)
            editor.putLong(PREF_KEY_USE_COUNT, if (isEvent) 0 else 1)
            editor.putLong(PREF_KEY_EVENT_COUNT, if (isEvent) 1 else 0)
            editor.putLong(PREF_KEY_REMIND_REQUEST_DATE, 0)
            editor.putLong(PREF_KEY_REMIND_TIMES, 0)
        }

        // All edits go out in one batch, and apply() writes them to disk asynchronously.
        editor.apply()
    }

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val ni = cm?.activeNetworkInfo
        return ni?.isConnected ?: false
    }

    /**
     * 评分对话框显示触发判断点
     */
    fun shouldShowRatePrompt(context: Context): Boolean {
        // forceShow skips every check below, including a declined rating.
        return forceShow
            || run {
            val preferences = getPreferences(context)
            if (preferences.getBoolean(PREF_KEY_DECLINED_RATE, false)) {
                return false
            }

            //本次安装总时长超过规定天数
            val now = Date().time
            // When the date is unset it defaults to now, so the elapsed time is 0. With 30 days
            // the threshold is 30 * 86,400,000 = 2,592,000,000 ms.
            if (now - preferences.getLong(PREF_KEY_FIRST_USE_DATE, now) < minDaysUsed * 24 * 60 * 60 * 1000) {
                return false
            }

            //本次安装使用超过次数
            if (preferences.getLong(PREF_KEY_USE_COUNT, 0) <= minUseCount) {
                return false
            }

            if (preferences.getLong(PREF_KEY_EVENT_COUNT, 0) <= minEventCount) {
                return false
            }

            if (preferences.getBoolean(PREF_KEY_RATED_CURRENT, false)) {//已评论过
                return false
            }

            val remindTimes = preferences.getLong(PREF_KEY_REMIND_TIMES, 0)
            if (remindTimes >= maxRemindTimes) {
                return false
            }

            val remindReqDate = preferences.getLong(PREF_KEY_REMIND_REQUEST_DATE, 0)
            // 8.64E7 is the number of milliseconds in a day. With remindTimes 0 there is no wait.
            // With remindTimes 1 and 1.0 days, the prompt waits until remindReqDate + 86,400,000.
            now >= remindReqDate + daysBetweenReminders * 8.64E7 * remindTimes
        }
    }
}
