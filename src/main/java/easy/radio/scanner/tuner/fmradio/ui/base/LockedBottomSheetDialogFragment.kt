/*
 * In onStart, once the dialog and its design_bottom_sheet view exist, swaps the sheet's behaviour
 * for a LockableBottomSheetBehavior that is already expanded. Without a dialog or that view,
 * nothing changes. The cast fails if the sheet's layout params are not
 * CoordinatorLayout.LayoutParams.
 */
package easy.radio.scanner.tuner.fmradio.ui.base

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import easy.radio.scanner.tuner.fmradio.ui.views.LockableBottomSheetBehavior

/**
 * A bottom sheet shown fully expanded that cannot be dragged (LockableBottomSheetBehavior); it
 * closes by its own actions, back or a tap outside.
 */
open class LockedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onStart() {
        super.onStart()
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        (sheet.layoutParams as CoordinatorLayout.LayoutParams).behavior =
            LockableBottomSheetBehavior<View>().apply { state = BottomSheetBehavior.STATE_EXPANDED }
    }
}
