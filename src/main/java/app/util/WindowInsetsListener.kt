/*
 * Returns insets untouched; once set on a view, it replaces that view's own inset handling.
 */
package app.util

import android.view.View
import android.view.WindowInsets

object WindowInsetsListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsets
    ): WindowInsets {
        return insets
    }
}
