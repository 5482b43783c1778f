/*
 * Browse page listing countries: on view creation it sets up a RecyclerView with
 * CountryItemAdapter and a click listener, observes CountryListViewModel's country list, loading
 * state and dismiss events, and attaches swipe-to-refresh. Both state streams use the same
 * AllStateObserver class, told apart only by the 0 or 1 passed first. The listener and observer
 * objects are given the fragment itself.
 */
package easy.radio.scanner.tuner.fmradio.ui.browse

import androidx.annotation.LayoutRes
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.os.Bundle
import android.view.View
import app.browse.ui.CountryClickListener
import app.browse.ui.CountryItemAdapter
import app.browse.ui.CountryListObserver
import app.browse.ui.CountryListViewModel
import app.browse.ui.RefreshListener
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import unnamed.AllStateObserver
import support.common.base.extensions.general.analytics.AnalyticsHelper

class AllFragment : BaseFragment() {

    companion object {
        const val PAGE_INDEX = 0
    }

    // Renamed on the JVM so its getter does not clash with getViewModel() below.
    @get:JvmName("viewModelDelegate")
    private val viewModel by viewModels<CountryListViewModel> {
        AnalyticsHelper.fragmentViewModelFactory(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = WrapLinearLayoutManager(requireContext())
        val adapter = CountryItemAdapter().also {
            it.onItemClickListener = CountryClickListener(this)
        }
        recyclerView.adapter = adapter
        // Because the observers are bound to viewLifecycleOwner, they are removed when the view is
        // destroyed, so registering them again on the next onViewCreated does not duplicate them.
        viewModel.countryList.observe(viewLifecycleOwner, CountryListObserver(this))
        viewModel.isLoading.observe(viewLifecycleOwner, AllStateObserver(0, this))
        viewModel.dismissEvents.observe(viewLifecycleOwner, AllStateObserver(1, this))
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refreshLayout.also {
            it.setOnRefreshListener(RefreshListener(this))
            it.setColorSchemeResources(androidx.appcompat.R.color.background_floating_material_dark)
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.fragment_browse_all
    }

    /**
     * Scoped to this fragment, the view model outlives view recreation, so re-registered observers
     * get its latest values; the first access needs the fragment to be attached.
     */
    fun getViewModel(): CountryListViewModel {
        return this.viewModel
    }
}
