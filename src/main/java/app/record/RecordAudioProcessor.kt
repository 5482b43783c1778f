/*
 * Audio processor that copies each PCM chunk unchanged to its output. Before the copy, it shows
 * the Listener a read-only view of the chunk. The Listener also hears about format changes and
 * resets.
 */
package app.record

import com.google.android.exoplayer2.audio.AudioProcessor
import java.nio.ByteBuffer
import com.google.android.exoplayer2.audio.BaseAudioProcessor
import debug.trace.TraceEvent
import debug.trace.TraceResult

class RecordAudioProcessor(private val listener: Listener) : BaseAudioProcessor() {

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        val span = TraceEvent("RecordAudioProcessor", "onConfigure")
        span.param("inputAudioFormat", inputAudioFormat)
        span.print()
        val start = System.currentTimeMillis()
        // The listener hears about every format. The format is returned unchanged, so output
        // matches input.
        listener.onConfigure(
            inputAudioFormat.sampleRate,
            inputAudioFormat.channelCount,
            inputAudioFormat.encoding
        )
        TraceResult.print("RecordAudioProcessor", "onConfigure", System.currentTimeMillis() - start, inputAudioFormat)
        return inputAudioFormat
    }

    /**
     * Every reset of the processor reaches the listener as onStart.
     */
    public override fun onReset() {
        TraceEvent("RecordAudioProcessor", "onReset").print()
        val start = System.currentTimeMillis()
        listener.onStart()
        TraceResult.print("RecordAudioProcessor", "onReset", System.currentTimeMillis() - start, "void")
    }

    override fun queueInput(buffer: ByteBuffer) {
        val remaining = buffer.remaining()
        // Empty input is skipped, so the listener never gets a zero-length buffer and the output
        // buffer is left as it was.
        if (remaining == 0) {
            return
        }
        // The read-only view shares the bytes but has its own position, so the listener's reads
        // leave buffer holding all its remaining bytes for the copy below.
        val readOnlyBuffer = buffer.asReadOnlyBuffer()
        listener.onBuffer(readOnlyBuffer)
        // put consumes all of the input, which marks it as handled, and flip readies the output to
        // be read from its start.
        replaceOutputBuffer(remaining)
            .put(buffer)
            .flip()
    }

    interface Listener {
        fun onStart()
        fun onConfigure(sampleRateHz: Int, channelCount: Int, encoding: Int)
        fun onBuffer(buffer: ByteBuffer)
    }
}
