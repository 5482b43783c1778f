/*
 * Builds the player's renderer list, which holds one audio renderer. createRenderers first works
 * out which encodings and channel count the current output accepts, from either a surround setting
 * or the last HDMI plug broadcast. It then passes those capabilities to a DefaultAudioSink whose
 * processor chain contains a RecordAudioProcessor wrapping RecordAudioSink, so decoded audio
 * passes through that processor before output. Because no video, text or metadata renderer is
 * built, the player can only play audio.
 */
package app.media.playback

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.provider.Settings
import app.record.RecordAudioProcessor
import app.record.RecordAudioSink
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.util.Util

class AudioRendererFactory(
        private val context: Context
) : RenderersFactory {
    override fun createRenderers(handler: Handler,
                   videoRendererEventListener: com.google.android.exoplayer2.video.VideoRendererEventListener,
                   audioRendererEventListener: com.google.android.exoplayer2.audio.AudioRendererEventListener,
                   textRendererOutput: com.google.android.exoplayer2.text.TextOutput,
                   metadataRendererOutput: com.google.android.exoplayer2.metadata.MetadataOutput): Array<Renderer> {
        // Audio capabilities of the current output, taking HDMI and Amazon surround sound into account
        val intent: Intent? = context.registerReceiver(null, IntentFilter("android.media.action.HDMI_AUDIO_PLUG"))
        // The surround check comes first, so on a matching device with the setting on it overrides
        // any HDMI state. The intent above comes from registering a null receiver, which only
        // returns the sticky broadcast and listens for nothing later.
        val audioCapabilities = if (Util.SDK_INT >= 17 && "Amazon" == Util.MANUFACTURER
                && Settings.Global.getInt(context.contentResolver, "external_surround_sound_enabled", 0) == 1) {
            // Fixed capabilities: 16-bit PCM, AC-3 and E-AC-3, with up to 8 channels.
            AudioCapabilities(intArrayOf(C.ENCODING_PCM_16BIT, C.ENCODING_AC3, C.ENCODING_E_AC3), 8)
        } else if (intent != null && intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) != 0) {
            // A nonzero plug state means HDMI audio is connected; the channel count falls back to
            // 8 when the broadcast omits it.
            AudioCapabilities(
                    intent.getIntArrayExtra("android.media.extra.ENCODINGS"),
                    intent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 8)
            )
        } else {
            // Used when neither the surround setting nor a connected HDMI output applies,
            // including when no plug broadcast was ever sent.
            AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES
        }
        // Only one renderer is returned, so the video, text and metadata arguments go unused.
        return arrayOf(
                MediaCodecAudioRenderer(
                        context,
                        MediaCodecSelector.DEFAULT,
                        false,
                        handler,
                        audioRendererEventListener,
                        DefaultAudioSink.Builder().setAudioCapabilities(
                                audioCapabilities).setAudioProcessors(
                                arrayOf<AudioProcessor>(RecordAudioProcessor(RecordAudioSink))
                        ).build()
                )
        )
    }
}
