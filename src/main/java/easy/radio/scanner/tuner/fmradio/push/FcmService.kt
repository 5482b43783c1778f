/*
 * Handles Firebase Cloud Messaging callbacks: onMessageReceived sorts each message by its data
 * keys, and onNewToken stores the refreshed token in UserPrefs. A message with a silent key only
 * logs an event that names the app's state. One with a uri key logs the receipt and, unless pushes
 * are turned off, posts a high-priority notification that opens MainActivity with the deep link.
 * Anything else is logged as unknown, and both callbacks print trace lines with the elapsed
 * milliseconds.
 */
package easy.radio.scanner.tuner.fmradio.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import app.util.DeviceIdUtil
import timber.log.Timber
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.RadioApp

class FcmService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        TraceEvent("FcmService", "onMessageReceived").apply {
            param("remoteMessage", remoteMessage)
            print()
        }
        val start = System.currentTimeMillis()

        // Wrapping the handling in run lets the opt-out case leave with return@run and still reach
        // the closing trace print.
        run {
            // Check if message contains a notification payload.
            var title: String? = null
            var text: String? = null
            remoteMessage.notification?.let {
                text = it.body
                title = it.title
            }
            Timber.d("Message data payload: ${remoteMessage.data}")

            // The silent key is checked first, so a message carrying both silent and uri is only
            // counted and never shown. App state is reported as active, then background, else
            // inactive.
            if (remoteMessage.data.containsKey("silent")) {
                var from = "inactive"
                if (RadioApp.isForeground) {
                    from = "active"
                } else if (RadioApp.isBackground) {
                    from = "background"
                }
                EventTracker.logEventWithDefaults("silent_push", from)
            } else if (remoteMessage.data.containsKey("uri")) {
                // cmd, feed_id, uri, title, alert, badge, server_push_time.
                val cmd = remoteMessage.data["cmd"] ?: "unknown"
                val feedId = remoteMessage.data["feed_id"] ?: "unknown"
                // Receipt is logged before the opt-out check, so pushes are counted even when
                // pushType is exactly "off"; the comparison is case-sensitive.
                EventTracker.logPushReceive(cmd, feedId)

                if (UserPrefs.pushType.equals("off", false)) {
                    return@run
                }

                val uri = requireNotNull(remoteMessage.data["uri"])
                remoteMessage.data["title"]?.run {
                    title = this
                }
                remoteMessage.data["alert"]?.run {
                    text = this
                }
                remoteMessage.data["badge"]?.run {
                    Integer.parseInt(this)
                }
                val serverPushTime = remoteMessage.data["server_push_time"]

                val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channelId = getString(R.string.push_alerts_channel_id)
                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is created only when this lookup returns null, and its
                    // importance, lights, vibration and no-badge settings apply to every
                    // notification posted on it.
                    if (nm.getNotificationChannel("radio.app.NOW_PLAYING")==null) {
                        NotificationChannel(
                            channelId,
                            getString(R.string.push_notification_channel_name_now_playing),
                            NotificationManager.IMPORTANCE_HIGH
                        ).apply {
                            setShowBadge(false)
                            enableLights(true)
                            lightColor = Color.RED
                            enableVibration(true)
                            description = getString(R.string.push_notification_channel_description_now_playing)
                            nm.createNotificationChannel(this)
                        }
                    }
                }

                // A link without an authority is rebuilt with the https scheme and the fixed
                // deeplink authority, keeping only its path: "/station/5" keeps the path
                // "/station/5", and any query or fragment is dropped.
                val pushUri: Uri = Uri.parse(uri).let {
                    if (!it.authority.isNullOrEmpty()) return@let it
                    Uri.Builder().apply {
                        scheme("https")
                        authority("deeplink.example")
                        path(it.path)
                    }.build()
                }
                // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity, which then
                // receives the link through onNewIntent; the extra from=push marks where the
                // launch came from.
                val launchIntent = Intent(this, MainActivity::class.java).also {
                    val flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    it.flags = flags
                    it.data = pushUri
                    it.putExtra("from", "push")
                }
                // The request code is the current time modulo 10000, so it ranges from 0 to 9999.
                // Successive notifications usually get separate PendingIntents, so
                // FLAG_UPDATE_CURRENT does not overwrite an earlier link, though codes can repeat.
                val launchPendingIntent = PendingIntent.getActivity(
                    this,
                    (System.currentTimeMillis() % 10000).toInt(),
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

                val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.launcher_icon)
                NotificationCompat.Builder(this, channelId).run {
                    // An update that reuses a showing notification's id does not sound or vibrate
                    // again.
                    setOnlyAlertOnce(true)
                    priority = NotificationCompat.PRIORITY_HIGH

                    setContentTitle(title)
                    setContentText(text)

                    setSmallIcon(R.drawable.ic_notification)
                    setLargeIcon(largeIcon)

                    setAutoCancel(true)
                    setContentIntent(launchPendingIntent)

                    color = ContextCompat.getColor(this@FcmService, R.color.colorPrimaryDark)

                    setDefaults(Notification.DEFAULT_ALL)


                    setStyle(
                        NotificationCompat.BigTextStyle().also{
                            it.bigText(text)
                        }
                    )


                    val builtNotification = build()
                    // The id is read back from the built notification, so it follows the title
                    // after the data override; the cast expects a non-null title.
                    val notificationTitle = builtNotification.extras.get("android.title") as String
                    // Notification id is a hash of the hashed title.
                    var notificationId = 0
                    // This is the sdbm hash, id = id * 65599 + char, run over the MD5 hex digest,
                    // and Int overflow wraps. For a digest starting "3a", '3' gives 51, then 'a'
                    // gives 51 * 65599 + 97 = 3345646.
                    for (c in DeviceIdUtil.md5Hex(notificationTitle).toCharArray()) {
                        notificationId = c.toInt() + (notificationId shl 6) + (notificationId shl 16) - notificationId
                    }
                    // Masking clears the sign bit so the id is non-negative. Equal titles give
                    // equal ids, so a later push with the same title replaces the earlier
                    // notification.
                    nm.notify(notificationId and 0x7fffffff, builtNotification)
                }
                Timber.i("Show push notification")
            } else {
                // Messages with neither silent nor uri are recorded with cmd unknown and an empty
                // feed id.
                EventTracker.logPushReceive("unknown", "")
                Timber.i("Unknown push type.")
            }
        }

        TraceResult.print("FcmService", "onMessageReceived", System.currentTimeMillis() - start, "void")
    }

    override fun onNewToken(token: String) {
        TraceEvent("FcmService", "onNewToken").apply {
            param("token", token)
            print()
        }
        val start = System.currentTimeMillis()

        // The refreshed token is only stored; this method sends it nowhere.
        UserPrefs.putPushToken(token)

        TraceResult.print("FcmService", "onNewToken", System.currentTimeMillis() - start, "void")
    }
}
