/*
 * Builds the station search screen. onViewCreated wires the toolbar and a SearchView whose query
 * and focus listeners receive this fragment. It also sets up a station list whose adapter sends
 * play clicks and favourite toggles to listener objects, then observes the search view model's
 * stations, loading and no-results LiveData. searchAdapter holds the list adapter only while a
 * view exists: it is set in onViewCreated and cleared in onDestroyView.
 */
package easy.radio.scanner.tuner.fmradio.ui.search

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.browse.ui.StationAdapter
import app.search.FavoriteClickListener
import app.search.NavigateUpListener
import app.search.SearchFocusListener
import app.search.SearchQueryListener
import app.search.SearchViewModel
import app.search.StationPlayClickListener
import app.search.StationsObserver
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import unnamed.SearchViewStateObserver
import support.common.base.extensions.general.analytics.AnalyticsHelper

class SearchFragment : BaseFragment() {

  override fun getLayoutId() = R.layout.fragment_search

  private val searchViewModelLazy = viewModels<SearchViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }

  /**
   * Null before onViewCreated and after onDestroyView, so any reader must handle null.
   */
  var searchAdapter: StationAdapter? = null

  fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    // The call uses the view's window token, so it only takes effect while the view is attached to
    // a window. The flag 0 requests no special hide behaviour.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
  }

  /** Opens the keyboard for the search box when it takes focus. */
  fun showKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    searchAdapter = null
  }

  override fun onPause() {
    // Runs before super.onPause so the keyboard is dismissed while the view still exists.
    // requireView is valid here because onPause always comes before onDestroyView.
    val searchView = requireView().findViewById<SearchView>(R.id.search_view)
    hideKeyboard(searchView)
    super.onPause()
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
    toolbar.setTitle(R.string.title_search)
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_system_24dp)
    toolbar.setNavigationOnClickListener(NavigateUpListener(this))

    val searchView = requireView().findViewById<SearchView>(R.id.search_view)
    val queryListener = SearchQueryListener(searchView, this)
    searchView.setOnQueryTextListener(queryListener)
    searchView.setOnQueryTextFocusChangeListener(SearchFocusListener(this))

    // Focus is requested only when no earlier query is stored. Returning to the screen with a
    // previous search therefore does not jump focus back into the box.
    if (getViewModel().lastQuery.isNullOrEmpty()) {
      searchView.requestFocus()
    }

    val list: RecyclerView = requireView().findViewById(R.id.list)
    list.layoutManager = WrapLinearLayoutManager(requireContext())

    val adapter = StationAdapter(true)
    list.adapter = adapter
    adapter.onItemClickListener = StationPlayClickListener(this)
    adapter.onItemChildClickListener = FavoriteClickListener(adapter, this)
    // Stored after the listeners are attached, so any reader of this field sees a fully wired
    // adapter.
    searchAdapter = adapter

    // Tied to viewLifecycleOwner, so these observers are removed in onDestroyView along with the
    // cleared searchAdapter.
    getViewModel().stations.observe(viewLifecycleOwner, StationsObserver<Any>(this))
    // One observer class handles both flags, and the tag 0 or 1 tells them apart.
    getViewModel().loading.observe(viewLifecycleOwner, SearchViewStateObserver(0, this))
    getViewModel().noResults.observe(viewLifecycleOwner, SearchViewStateObserver(1, this))
  }

  fun getViewModel(): SearchViewModel = searchViewModelLazy.value

}
