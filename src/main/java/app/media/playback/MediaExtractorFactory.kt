package app.media.playback

import w.c.b.c.b1.f
import w.c.b.c.b1.h

class MediaExtractorFactory : h {
    /**
     * Returns a new array holding four fresh instances on every call.
     */
    override fun createExtractors(): Array<f> {
        return arrayOf(
                w.c.b.c.b1.p.d(),
                w.c.b.c.b1.r.a(),
                w.c.b.c.b1.r.e_2(0),
                w.c.b.c.b1.s.a()
        )
    }
}
