package app.media.playback

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.provider.Settings
import app.record.RecordAudioProcessor
import app.record.RecordAudioSink
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.DefaultAudioSink
import w.c.b.c.c1.f
import w.c.b.c.j1.y_2
import w.c.b.c.o0
import w.c.b.c.q0
import w.c.b.c.w0.j
import w.c.b.c.w0.t_2

class AudioRendererFactory(
        private val context: Context
) : q0 {
    override fun a(handler: Handler?,
                   videoRendererEventListener: w.c.b.c.k1.o?,
                   audioRendererEventListener: w.c.b.c.w0.l?,
                   textRendererOutput: w.c.b.c.f1.c?,
                   metadataRendererOutput: w.c.b.c.d1.a?,
                   drmSessionManager: w.c.b.c.z0.b<w.c.b.c.z0.e_2>?): Array<o0> {
        // Audio capabilities of the current output, taking HDMI and Amazon surround sound into account
        val intent: Intent? = context.registerReceiver(null, IntentFilter("android.media.action.HDMI_AUDIO_PLUG"))
        // The Amazon surround setting is checked first, so it wins over the HDMI broadcast. The 17
        // check guards Settings.Global, which needs API 17.
        val audioCapabilities = if (y_2.a_4 >= 17 && "Amazon" == y_2.c
                && Settings.Global.getInt(context.contentResolver, "external_surround_sound_enabled", 0) == 1) {
            j.d
        } else if (intent != null && intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) != 0) {
            j(
                    intent.getIntArrayExtra("android.media.extra.ENCODINGS"),
                    intent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 8)
            )
        } else {
            j.c
        }
        // Only one renderer is returned, so the video, text, metadata and DRM arguments go unused.
        return arrayOf(
                t_2(
                        context,
                        f.a,
                        null,
                        false,
                        false,
                        handler,
                        audioRendererEventListener,
                        DefaultAudioSink(
                                audioCapabilities,
                                arrayOf<AudioProcessor>(RecordAudioProcessor(RecordAudioSink))
                        )
                )
        )
    }
}
