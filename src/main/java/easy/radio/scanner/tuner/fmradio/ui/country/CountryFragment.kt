/*
 * Shows the stations of one country. It reads a Country from the fragment arguments into
 * CountryViewModel, then observes the station list and the loading and empty flags for the view's
 * lifetime. It titles the toolbar with the selected country and connects the list,
 * pull-to-refresh, back navigation and filter labels to listener objects that receive this
 * fragment. setCountry runs before the toolbar is configured, so selectedCountry is already set
 * when the title is read. The whole set-up is timed by a trace.
 */
package easy.radio.scanner.tuner.fmradio.ui.country

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import app.browse.ui.StationAdapter
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import debug.trace.TraceEvent
import debug.trace.TraceResult
import support.common.base.extensions.general.analytics.AnalyticsHelper
import ui.country.CountryViewModel
import ui.country.NavigateUpListener
import ui.country.RefreshListener
import ui.country.StationClickListener
import ui.country.StationListObserver
import unnamed.CountryStateObserver

class CountryFragment : BaseFragment() {

    val viewModel: CountryViewModel by viewModels { AnalyticsHelper.fragmentViewModelFactory(this) }

    override fun getLayoutId() = R.layout.fragment_country

    override fun onViewCreated(view: View,savedInstanceState: Bundle?) {
        val __callTracker = TraceEvent("CountryFragment", "onViewCreated")
        __callTracker.param("view", view)
        __callTracker.param("savedInstanceState", savedInstanceState)
        __callTracker.print()
        val __startTime = System.currentTimeMillis()

        super.onViewCreated(view, savedInstanceState)
        // This is null when there are no arguments or nothing is stored under "key_country". In
        // that case setCountry is skipped and the view model keeps whatever selection it already
        // had.
        val country = this.arguments?.getParcelable<Country>("key_country")

        country?.let {
            this.viewModel.setCountry(it)
        }

        // Observer
        viewModel.stations.observe(viewLifecycleOwner, StationListObserver(this))
        // The same observer class handles both flags. The integer separates the loading stream (0)
        // from the empty stream (1).
        viewModel.isLoading.observe(viewLifecycleOwner, CountryStateObserver(0, this))
        viewModel.isEmpty.observe(viewLifecycleOwner, CountryStateObserver(1, this))

        // Setup for toolbar
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.let {
            // If no country was ever set, selectedCountry is null and the toolbar is left without
            // a title.
            it.title = viewModel.selectedCountry?.getCountryName()
            it.setNavigationIcon(R.drawable.ic_arrow_back)
            // The back arrow's click is passed to NavigateUpListener, which receives this
            // fragment.
            it.setNavigationOnClickListener(NavigateUpListener(this))
        }

        // Setup for radio station list
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = WrapLinearLayoutManager(requireContext())
        val stationAdapter = StationAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).adapter = stationAdapter
        stationAdapter.onItemClickListener = StationClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(RefreshListener(this))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(R.color.color_accent)

        // Filter
        FilterClickListener().let {
            requireView().findViewById<TextView>(R.id.filter_hot).setOnClickListener(it)
            requireView().findViewById<TextView>(R.id.filter_genre).setOnClickListener(it)
            requireView().findViewById<TextView>(R.id.filter_location).setOnClickListener(it)
        }

        TraceResult.print("CountryFragment", "onViewCreated", System.currentTimeMillis() - __startTime, "void")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the refresh listener from the layout once the view is gone. The observers need
        // no such step because they are tied to viewLifecycleOwner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(null)
    }

    /**
     * This is an inner class so it can reach the enclosing fragment's viewModel. A tap on
     * filter_hot toggles the view model's hot filter.
     */
    inner class FilterClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.filter_hot -> this@CountryFragment.viewModel.toggleHotFilter()
            }
        }
    }
}
