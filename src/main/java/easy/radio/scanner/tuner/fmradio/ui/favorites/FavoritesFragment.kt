/*
 * Shows the favorite stations in a list and wires up its toolbar, pull-to-refresh and observers
 * for the view model's `stations`, `loading` and `empty` data. `onViewCreated` builds a
 * `StationAdapter` in favorites mode, gives click and toggle listeners to it, then registers
 * observers and listeners that receive this fragment. `onDestroyView` clears the refresh listener
 * again.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import app.browse.ui.StationAdapter
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import support.common.base.extensions.general.analytics.AnalyticsHelper

class FavoritesFragment: BaseFragment() {

  override fun getLayoutId() = R.layout.fragment_favorites

  val viewModel: FavoritesViewModel by viewModels { AnalyticsHelper.fragmentViewModelFactory(this) }

  /**
   * Set only in `onViewCreated`, so reading it before the view exists throws
   * `UninitializedPropertyAccessException`.
   */
  lateinit var adapter: StationAdapter

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val list = view.findViewById<RecyclerView>(R.id.list)
    val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
    val refresh_layout = view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)

    list.layoutManager = WrapLinearLayoutManager(requireContext())
    val adapter =
        StationAdapter(isFavorites = true)
    list.adapter = adapter
    adapter.itemClickListener = FavoriteItemClickListener(this)
    // The toggle listener gets the local adapter directly, so it does not depend on the field
    // assigned below.
    adapter.toggleListener = FavoriteToggleListener(adapter, this)
    this.adapter = adapter

    // Bound to `viewLifecycleOwner`, so the observers go away with the view and a recreated view
    // registers fresh ones instead of stacking duplicates.
    viewModel.stations.observe(viewLifecycleOwner, ListUpdateObserver(this))
    viewModel.loading.observe(viewLifecycleOwner, RefreshingObserver(this))
    viewModel.empty.observe(viewLifecycleOwner, EmptyStateObserver(this))

    toolbar.apply {
      setTitle(R.string.nav_item_favorites)
      inflateMenu(R.menu.menu_favorites)
      menu.findItem(R.id.item_search).isVisible = true
      setOnMenuItemClickListener(MenuItemClickListener(this@FavoritesFragment))
    }

    refresh_layout.setOnRefreshListener(RefreshListener(this@FavoritesFragment))
    refresh_layout.setColorSchemeResources(R.color.teal_800)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The fragment's view is still attached during `onDestroyView`, so `requireView` succeeds
    // here; clearing the listener drops its reference to this fragment.
    val refresh_layout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
    refresh_layout.setOnRefreshListener(null)
  }

  fun openSettings() {
    findNavController().navigate(R.id.settings_fragment)
  }
}
