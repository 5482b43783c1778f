/*
 * Click handler that finishes the given web activity and so closes the screen.
 */
package ui.web

import android.view.View

class FinishClickListener(private val activity: WebActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
