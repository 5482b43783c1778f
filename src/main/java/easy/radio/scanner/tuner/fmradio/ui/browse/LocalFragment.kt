/*
 * Browse page of local stations: on view creation it observes LocalViewModel's station list, empty
 * flag and loading flag. It also sets up a RecyclerView with a StationAdapter and click listener
 * and attaches a refresh listener to the swipe layout. The empty and loading streams share
 * LocalStateObserver, told apart by the 0 or 1 passed first, and the refresh listener is detached
 * again when the view is destroyed.
 */
package easy.radio.scanner.tuner.fmradio.ui.browse

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.browse.ui.LocalRefreshListener
import app.browse.ui.LocalStationClickListener
import app.browse.ui.LocalStationsObserver
import app.browse.ui.LocalViewModel
import app.browse.ui.StationAdapter
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import unnamed.LocalStateObserver
import support.common.base.extensions.general.analytics.AnalyticsHelper

class LocalFragment : BaseFragment() {

    companion object {
        const val PAGE_INDEX = 0

    }

    // Renamed on the JVM so its getter does not clash with getViewModel() below.
    @get:JvmName("viewModelDelegate")
    private val viewModel by viewModels<LocalViewModel> {
        AnalyticsHelper.fragmentViewModelFactory(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requireView still works here because the fragment's view reference is cleared only after
        // onDestroyView returns.
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        // The listener was given this fragment, so removing it stops the old view from referring
        // to the fragment.
        refreshLayout.setOnRefreshListener(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_browse_local
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering before the adapter is attached is fine, because LiveData first delivers a
        // value only once the view lifecycle is started, which happens after onViewCreated.
        viewModel.stations.observe(viewLifecycleOwner, LocalStationsObserver(this))
        viewModel.empty.observe(viewLifecycleOwner, LocalStateObserver(0, this))
        viewModel.loading.observe(viewLifecycleOwner, LocalStateObserver(1, this))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = WrapLinearLayoutManager(requireContext())
        val adapter = StationAdapter().also {
            it.onItemClickListener = LocalStationClickListener(this)
        }
        recyclerView.adapter = adapter
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refreshLayout.also {
            it.setOnRefreshListener(LocalRefreshListener(this))
            it.setColorSchemeResources(androidx.appcompat.R.color.background_floating_material_dark)
        }
    }

    /**
     * Public accessor for the fragment-scoped view model; its first access needs the fragment to
     * be attached.
     */
    fun getViewModel(): LocalViewModel {
        return this.viewModel
    }
}
