/*
 * Builds the media-style now-playing notification from a session's current metadata and playback
 * state. Each call creates the notification channel if it is missing, reads the session through a
 * new controller and shows either the play or the pause action. Swiping the notification away and
 * pressing its cancel button both send the same stop media-button intent. The actions and intents
 * are built once per instance and reused by every notification.
 */
package app.media.playback

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import androidx.core.app.NotificationCompat
import easy.radio.scanner.tuner.fmradio.R

@SuppressLint("RestrictedApi")
class MediaNotificationActions(
        private val context: Context
) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager

    /**
     * The play and pause actions send media-button intents, which reach the session through
     * MediaButtonReceiver rather than calling the player directly.
     */
    val playAction = NotificationCompat.Action(
            R.drawable.ic_play_arrow_white,
            context.getString(R.string.player_action_play),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
    )

    val pauseAction = NotificationCompat.Action(
            R.drawable.ic_pause_white,
            context.getString(R.string.player_action_pause),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
    )

    /**
     * Used both as the delete intent and as the cancel-button intent, so dismissing the
     * notification stops playback.
     */
    val stopIntent: PendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)

    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {
        // Channels exist only from API 26. Checking for an existing channel first means only the
        // first call creates it; later calls reuse it. Low importance keeps the channel silent.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(NOW_PLAYING_CHANNEL) == null) {
            notificationManager.createNotificationChannel(NotificationChannel(NOW_PLAYING_CHANNEL,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW))
        }
        val controller = MediaControllerCompat(context, sessionToken)
        val description = controller.metadata.description
        // A missing playback state gives a null state, which counts as not playing and so shows
        // the play action.
        val state = controller.playbackState?.state
        // Buffering counts as playing, so the user can pause while the stream is still loading.
        val playing = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING
        // Exactly one action is added, so index 0 in the compact view is the play/pause toggle.
        return NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL)
                .setContentIntent(controller.sessionActivity)
                .setContentTitle(description.title)
                .setContentText(description.subtitle)
                .setDeleteIntent(stopIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(if (playing) pauseAction else playAction)
                .setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(sessionToken)
                        .setShowActionsInCompactView(0)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stopIntent))
                .build()
    }

    companion object {
        const val NOW_PLAYING_CHANNEL = "radio.app.media.NOW_PLAYING"
    }
}
