package app.record

import com.google.android.exoplayer2.audio.AudioProcessor
import java.nio.ByteBuffer
import w.c.b.c.w0.p
import w.c.b.e.g.a.pe

class RecordAudioProcessor(private val listener: Listener) : p() {

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        val span = w.d.a.a.a("RecordAudioProcessor", "onConfigure")
        span.c("inputAudioFormat", inputAudioFormat)
        span.e()
        val start = System.currentTimeMillis()
        // The listener hears about the format only while this processor is active. The format is
        // returned unchanged, so output matches input.
        if (isActive) {
            listener.onConfigure(
                inputAudioFormat.sampleRate,
                inputAudioFormat.channelCount,
                inputAudioFormat.encoding
            )
        }
        pe.T0("RecordAudioProcessor", "onConfigure", System.currentTimeMillis() - start, inputAudioFormat)
        return inputAudioFormat
    }

    /**
     * A reset is reported to the listener as onStart.
     */
    public override fun onReset() {
        w.d.a.a.a("RecordAudioProcessor", "onReset").e()
        val start = System.currentTimeMillis()
        listener.onStart()
        pe.T0("RecordAudioProcessor", "onReset", System.currentTimeMillis() - start, "void")
    }

    override fun queueInput(buffer: ByteBuffer) {
        val remaining = buffer.remaining()
        // Empty input is dropped without notifying the listener.
        if (remaining == 0) {
            return
        }
        // The view keeps its own position, so the listener reading it leaves buffer's remaining
        // bytes intact for the put below.
        val readOnlyBuffer = buffer.asReadOnlyBuffer()
        listener.onBuffer(readOnlyBuffer)
        j(remaining)
            .put(buffer)
            .flip()
    }

    interface Listener {
        fun onStart()
        fun onConfigure(sampleRateHz: Int, channelCount: Int, encoding: Int)
        fun onBuffer(buffer: ByteBuffer)
    }
}
