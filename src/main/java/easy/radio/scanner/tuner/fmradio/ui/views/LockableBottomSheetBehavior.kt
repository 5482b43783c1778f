/*
 * Bottom-sheet behavior that never reacts to the user. Touch interception, touch handling, nested
 * scroll start and pre-fling all return false, and the pre-scroll and stop hooks do nothing, so
 * drags and scrolling children never move the sheet.
 */
package easy.radio.scanner.tuner.fmradio.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {
    constructor() {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Returning false declines the nested scroll, so no further nested callbacks arrive for that
     * gesture.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(coordinatorLayout: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(coordinatorLayout: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {}

    /**
     * Leaving consumed untouched hands the whole dy back to the scrolling child.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {

    }
    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        return false
    }
}
