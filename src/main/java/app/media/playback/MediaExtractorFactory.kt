package app.media.playback

import com.google.android.exoplayer2.extractor.Extractor as f
import com.google.android.exoplayer2.extractor.ExtractorsFactory as h

class MediaExtractorFactory : h {
    /**
     * Returns a new array holding four fresh instances on every call.
     */
    override fun createExtractors(): Array<f> {
        return arrayOf(
                com.google.android.exoplayer2.extractor.mp3.Mp3Extractor(),
                com.google.android.exoplayer2.extractor.ts.Ac3Extractor(),
                com.google.android.exoplayer2.extractor.ts.AdtsExtractor(0),
                com.google.android.exoplayer2.extractor.wav.WavExtractor()
        )
    }
}
