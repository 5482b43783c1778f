package app.media.playback

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver

@SuppressLint("RestrictedApi")
class MediaNotificationActions(
        private val context: Context
) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager

    /**
     * Play and pause actions are built once per instance, and every notification update reuses
     * them.
     */
    val playAction = t.h.a.h(
            R.drawable.ic_play_arrow_white,
            context.getString(R.string.player_action_play),
            MediaButtonReceiver.a(context, PlaybackStateCompat.ACTION_PLAY)
    )

    val pauseAction = t.h.a.h(
            R.drawable.ic_pause_white,
            context.getString(R.string.player_action_pause),
            MediaButtonReceiver.a(context, PlaybackStateCompat.ACTION_PAUSE)
    )

    /**
     * This is kept as a bare PendingIntent keyed on ACTION_STOP rather than wrapped in an action.
     */
    val stopIntent: PendingIntent = MediaButtonReceiver.a(context, PlaybackStateCompat.ACTION_STOP)
}
