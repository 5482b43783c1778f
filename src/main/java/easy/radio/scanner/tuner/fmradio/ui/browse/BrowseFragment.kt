/*
 * Hosts the three browse pages (local, popular, all) in a ViewPager with tabs, along with a
 * toolbar menu that has search visible. onViewCreated sets up the toolbar, builds the pager from
 * PAGE_FACTORIES and BROWSE_TITLES, and picks the start page from the "key_page" argument. When a
 * non-empty "key_product" argument is present, it observes BillingViewModel's sku details with a
 * PurchaseObserver for that product. Trace events record entry and elapsed time for onViewCreated
 * and for the product setup.
 */
package easy.radio.scanner.tuner.fmradio.ui.browse

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.billing.iap.BillingViewModel
import app.browse.ui.BrowseMenuListener
import app.browse.ui.BrowsePageChangeListener
import app.browse.ui.PurchaseObserver
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import support.aspect.base.outline.TraceOutline
import support.common.base.extensions.general.analytics.AnalyticsHelper
import support.debug.aspect.tracing.TraceEvent
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class BrowseFragment : BaseFragment() {

    val viewModel by viewModels<BillingViewModel> {
        AnalyticsHelper.fragmentViewModelFactory(this)
    }

    var loaded = AtomicBoolean(false)

    /**
     * Returns false so BaseFragment never reports this container as a screen, which leaves screen
     * reporting to the pages it hosts.
     */
    override fun isTrackable(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_browse
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val event = TraceEvent("BrowseFragment", "onViewCreated")
        event.addArgument("view", view)
        event.addArgument("savedInstanceState", savedInstanceState)
        event.logEnter()
        val startTime = System.currentTimeMillis()
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        with(toolbar) {
            inflateMenu(R.menu.menu_browse)
            menu.findItem(R.id.action_search).isVisible = true
            setOnMenuItemClickListener(BrowseMenuListener(this@BrowseFragment))
        }
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewpager)
        // This equals the page count (3), so every page stays alive once created; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
        viewPager.offscreenPageLimit = PAGE_FACTORIES.size
        viewPager.adapter = BrowsePagerAdapter(childFragmentManager)
        val tabs = requireView().findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(viewPager)
        // For example, "nearby" opens index 0 (local), "all" opens index 2, and a missing or other
        // value opens index 1 (popular). This runs before the page listener is added, so the
        // initial selection does not reach BrowsePageChangeListener.
        when (arguments?.getString("key_page")) {
            "nearby" -> viewPager.currentItem = 0
            "all" -> viewPager.currentItem = 2
            else -> viewPager.currentItem = 1
        }
        viewPager.addOnPageChangeListener(BrowsePageChangeListener(this))
        val productId = arguments?.getString("key_product")
        // Null and empty product ids skip the purchase setup entirely.
        if (!productId.isNullOrEmpty()) {
            with(TraceEvent("BrowseFragment", "setupViewModel")) {
                addArgument("product", productId)
                logEnter()
                val setupStartTime = System.currentTimeMillis()
                viewModel.skuDetails.observe(
                    viewLifecycleOwner,
                    PurchaseObserver<Any>(this@BrowseFragment, productId)
                )
                // Logs the elapsed milliseconds of the observer registration only, not the whole
                // onViewCreated.
                AnalyticsHelper.traceMethodExit("BrowseFragment", "setupViewModel", System.currentTimeMillis() - setupStartTime, "void")
            }
        }
        TraceOutline.logExitSince(startTime, "BrowseFragment", "onViewCreated", "void")
    }

    companion object {

        val BROWSE_TITLES = arrayOf(
            R.string.title_browse_local,
            R.string.title_browse_popular,
            R.string.title_browse_all
        )

        /**
         * An array index is a pager position and must line up with BROWSE_TITLES; each call
         * creates a new fragment instance.
         */
        val PAGE_FACTORIES : Array<() -> BaseFragment> = arrayOf(
            { LocalFragment() },
            { PopularFragment() },
            { AllFragment() }
        )
    }

    inner class BrowsePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        /**
         * FragmentPagerAdapter calls this only when no fragment is already stored for the
         * position, so restored pages are reused rather than rebuilt by the factory.
         */
        override fun getItem(position: Int): Fragment {
            return PAGE_FACTORIES[position]()
        }

        override fun getPageTitle(position: Int): CharSequence {
            // For example, position 2 gives the title_browse_all string upper-cased in the device
            // locale.
            return resources.getString(BROWSE_TITLES[position]).uppercase(Locale.getDefault())
        }

        override fun getCount(): Int {
            return PAGE_FACTORIES.size
        }
    }
}
