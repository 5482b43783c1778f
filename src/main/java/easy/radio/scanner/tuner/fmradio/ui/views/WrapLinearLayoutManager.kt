/*
 * Vertical linear layout manager with predictive animations off. It catches
 * IndexOutOfBoundsException and IllegalStateException from a layout pass and logs them via Timber
 * at debug level.
 */
package easy.radio.scanner.tuner.fmradio.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class WrapLinearLayoutManager : LinearLayoutManager {
    /**
     * Fixed to vertical orientation, not reversed.
     */
    constructor(context: Context?) : super(context, VERTICAL, false) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The rest of the layout pass is abandoned, and both catches log the same message.
            Timber.d("meet a IOOBE in RecyclerView")
        } catch (e: IllegalStateException) {
            Timber.d("meet a IOOBE in RecyclerView")
        }
    }
}
