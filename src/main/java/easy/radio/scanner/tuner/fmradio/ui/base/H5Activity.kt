/*
 * Web screen that takes its reported name from the "extra.screen" extra, falling back to the
 * simple class name.
 */
package easy.radio.scanner.tuner.fmradio.ui.base

import ui.web.WebActivity

class H5Activity : WebActivity() {

    override fun screenName(): String {
        return intent.getStringExtra("extra.screen")
            ?: H5Activity::class.java.simpleName
    }
}
