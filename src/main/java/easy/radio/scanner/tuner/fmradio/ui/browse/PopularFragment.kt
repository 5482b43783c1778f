/*
 * Builds the popular-stations screen: once the view exists, it sets up the station list, the tap
 * handler, pull-to-refresh and three PopularViewModel streams. Each of these is handed to a helper
 * listener or observer that receives this fragment. The observers are bound to viewLifecycleOwner,
 * so they stop with the view, and the refresh listener is removed in onDestroyView. The set-up is
 * wrapped in a trace that reports how long it took.
 */
package easy.radio.scanner.tuner.fmradio.ui.browse

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.browse.ui.PopularRefreshListener
import app.browse.ui.PopularStationClickListener
import app.browse.ui.PopularStationsObserver
import app.browse.ui.PopularViewModel
import app.browse.ui.StationAdapter
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import unnamed.PopularStateObserver
import support.common.base.extensions.general.analytics.AnalyticsHelper

class PopularFragment : BaseFragment() {

    /**
     * Created lazily on first access and scoped to this fragment, using the factory from
     * AnalyticsHelper.
     */
    val viewModel: PopularViewModel by viewModels { AnalyticsHelper.fragmentViewModelFactory(this) }

    override fun getLayoutId() = R.layout.fragment_popular

    override fun onViewCreated(view: View,savedInstanceState: Bundle?) {
        // Logs the method name and both arguments before any work. The TraceResult call at the end
        // then reports the elapsed milliseconds with the result "void".
        val __callTracker = TraceEvent("PopularFragment", "onViewCreated")
        __callTracker.param("view", view)
        __callTracker.param("savedInstanceState", savedInstanceState)
        __callTracker.print()

        val __startTime = System.currentTimeMillis()

        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = WrapLinearLayoutManager(requireContext())
        val stationAdapter = StationAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).adapter = stationAdapter
        stationAdapter.onItemClickListener = PopularStationClickListener(this)

        viewModel.stations.observe(viewLifecycleOwner, PopularStationsObserver(this))
        // One observer class serves both flags. The integer separates the loading stream (0) from
        // the empty stream (1).
        viewModel.loading.observe(viewLifecycleOwner, PopularStateObserver(0, this))
        viewModel.empty.observe(viewLifecycleOwner, PopularStateObserver(1, this))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(PopularRefreshListener(this))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(R.color.color_accent)
        TraceResult.print("PopularFragment", "onViewCreated", System.currentTimeMillis() - __startTime, "void")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the refresh listener when the view is torn down. The LiveData observers need no
        // such step because viewLifecycleOwner ends them.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(null)
    }
}
