/*
 * Supplies the container formats the player can parse: MP3, AC-3, ADTS (AAC) and WAV. Other
 * formats are not recognised.
 */
package app.media.playback

import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory

class MediaExtractorFactory : ExtractorsFactory {
    override fun createExtractors(): Array<Extractor> {
        // Order matters, because the player tries extractors in array order and uses the first
        // that recognises the stream.
        return arrayOf(
                com.google.android.exoplayer2.extractor.mp3.Mp3Extractor(),
                com.google.android.exoplayer2.extractor.ts.Ac3Extractor(),
                com.google.android.exoplayer2.extractor.ts.AdtsExtractor(0),
                com.google.android.exoplayer2.extractor.wav.WavExtractor()
        )
    }
}
