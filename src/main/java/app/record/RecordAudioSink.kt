package app.record

import java.nio.ByteBuffer
import w.c.b.e.g.a.pe

/**
 * Process-wide singleton that passes only onStart on to the optional listener. With no listener
 * set, every callback does nothing.
 */
object RecordAudioSink: RecordAudioProcessor.Listener {
    var listener: Listener? = null

    override fun onStart() {
        listener?.onStart()
    }

    /**
     * Only records the reported format on a tracing span. Nothing is stored here.
     */
    override fun onConfigure(sampleRateHz: Int, channelCount: Int, encoding: Int) {
        val span = w.d.a.a.a("RecordAudioBufferSink", "config")
        span.a("sampleRateHz", sampleRateHz)
        span.a("channelCount", channelCount)
        span.a("encoding", encoding)
        span.e()
        val start = System.currentTimeMillis()
        pe.T0("RecordAudioBufferSink", "config", System.currentTimeMillis() - start, "void")
    }

    override fun onBuffer(buffer: ByteBuffer) {
    }

    interface Listener {
        fun onStart()
    }
}
