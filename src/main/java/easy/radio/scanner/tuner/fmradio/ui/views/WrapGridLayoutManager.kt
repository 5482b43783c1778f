/*
 * Grid layout manager that turns off predictive item animations. It catches
 * IndexOutOfBoundsException and IllegalArgumentException thrown during a layout pass and logs them
 * instead of letting them propagate.
 */
package easy.radio.scanner.tuner.fmradio.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapGridLayoutManager : GridLayoutManager {
    constructor(context: Context?, spanCount: Int) : super(context, spanCount) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    /**
     * With false, RecyclerView skips the pre-layout pass that predictive animations need.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // A caught exception leaves that layout pass unfinished, and both catches log the same
            // text.
            Log.e("probe", "meet a IOOBE in RecyclerView")
        } catch (e: IllegalArgumentException) {
            Log.e("probe", "meet a IOOBE in RecyclerView")
        }
    }
}
