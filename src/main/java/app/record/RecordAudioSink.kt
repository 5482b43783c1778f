package app.record

import java.nio.ByteBuffer
import debug.trace.TraceEvent
import debug.trace.TraceResult

/**
 * Process-wide singleton that passes onStart and the PCM buffers on to the optional listener and
 * keeps the last reported format. With no listener set, the callbacks do nothing else.
 */
object RecordAudioSink: RecordAudioProcessor.Listener {
    @Volatile
    var listener: Listener? = null
    var sampleRateHz = 0
    var channelCount = 0
    var encoding = 0

    override fun onStart() {
        listener?.onStart()
    }

    /**
     * Records the reported format on a tracing span and keeps it for the listener.
     */
    override fun onConfigure(sampleRateHz: Int, channelCount: Int, encoding: Int) {
        val span = TraceEvent("RecordAudioBufferSink", "config")
        span.param("sampleRateHz", sampleRateHz)
        span.param("channelCount", channelCount)
        span.param("encoding", encoding)
        span.print()
        val start = System.currentTimeMillis()
        this.sampleRateHz = sampleRateHz
        this.channelCount = channelCount
        this.encoding = encoding
        TraceResult.print("RecordAudioBufferSink", "config", System.currentTimeMillis() - start, "void")
    }

    override fun onBuffer(buffer: ByteBuffer) {
        listener?.onBuffer(buffer)
    }

    interface Listener {
        fun onStart()
        fun onBuffer(buffer: ByteBuffer)
    }
}
