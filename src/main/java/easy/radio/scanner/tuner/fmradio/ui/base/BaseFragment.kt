/*
 * Base for layout-backed fragments: it inflates the layout from getLayoutId, caches child-view
 * lookups until the view is destroyed, and reports screens to EventTracker. A screen starts only
 * when the fragment is both resumed and menu-visible, which is checked by whichever of onResume
 * and setMenuVisibility runs second. Every pause of a trackable fragment ends the screen, so pager
 * pages resumed while hidden are never started.
 */
package easy.radio.scanner.tuner.fmradio.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R

abstract class BaseFragment : Fragment() {

    open fun getScreenName(): String {
        return javaClass.name
    }

    open fun isTrackable() = true

    fun openSearch() {
        EventTracker.logStringEvent("srch_clk")
        findNavController().navigate(R.id.search)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    private val viewCache = HashMap<Int, View?>()

    /** A view of this fragment's layout by id, looked up once per view. */
    fun findChildView(id: Int): View? {
        // getOrPut treats a stored null as missing, so an id not found yet is looked up again on
        // the next call; views that were found stay cached.
        return viewCache.getOrPut(id) { view?.findViewById(id) }
    }

    fun findCachedView(id: Int): View? = findChildView(id)

    fun findViewCached(id: Int): View? = findChildView(id)

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, and a recreated view would otherwise be
        // served stale children.
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onPause() {
        super.onPause()
        if (isTrackable()) {
            EventTracker.endScreen(requireActivity(), getScreenName())
        }
    }

    override fun onResume() {
        super.onResume()
        if (isMenuVisible && isTrackable()) {
            EventTracker.trackScreen(requireActivity(), getScreenName())
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            if (isResumed && isTrackable()) {
                EventTracker.trackScreen(requireActivity(), getScreenName())
            }
        }
    }
}
