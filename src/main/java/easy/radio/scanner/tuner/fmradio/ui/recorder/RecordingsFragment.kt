/*
 * Builds the recordings screen. onViewCreated sets up the toolbar, the list with swipe-to-refresh,
 * and an adapter whose item and menu clicks go to listener objects that receive this fragment. It
 * then connects the fragment-scoped RecorderViewModel's recordings, loading and empty LiveData to
 * observers. Both view models are created lazily on first access, using the same factory.
 */
package easy.radio.scanner.tuner.fmradio.ui.recorder

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.MainViewModel
import app.recorder.NavigateUpListener
import app.recorder.RecorderViewModel
import app.recorder.RecordingAdapter
import app.recorder.RecordingItemClickListener
import app.recorder.RecordingMenuClickListener
import app.recorder.RecordingRefreshListener
import app.recorder.RecordingsObserver
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import unnamed.RecordingsStateObserver
import support.common.base.extensions.general.analytics.AnalyticsHelper

class RecordingsFragment : BaseFragment() {

  override fun getLayoutId() = R.layout.fragment_recordings

  /**
   * Scoped to this fragment, so it survives configuration changes and is cleared when the fragment
   * is removed. The lambda supplies the factory only on first access.
   */
  private val recordingsViewModelLazy = viewModels<RecorderViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }
  /**
   * Scoped to the hosting activity, so every fragment in that activity that asks for MainViewModel
   * gets one shared instance.
   */
  private val secondaryViewModelLazy = activityViewModels<MainViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
    toolbar.setTitle(R.string.title_recordings)
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_system_24dp)
    toolbar.setNavigationOnClickListener(NavigateUpListener(this))

    val list: RecyclerView = requireView().findViewById(R.id.list)
    list.layoutManager = WrapLinearLayoutManager(requireContext())


    val adapter: RecordingAdapter = RecordingAdapter()
    list.adapter = adapter
    adapter.onItemClickListener = RecordingItemClickListener(this)
    adapter.onItemChildClickListener = RecordingMenuClickListener(this)
    // Observing with viewLifecycleOwner detaches the observers in onDestroyView. Each recreated
    // view adds fresh ones, with no duplicate callbacks.
    getViewModel().recordings.observe(viewLifecycleOwner, RecordingsObserver(this))
    // One observer class serves both flags, and the integer tag 0 or 1 tells the two apart.
    getViewModel().isLoading.observe(viewLifecycleOwner, RecordingsStateObserver(0, this))
    getViewModel().isEmpty.observe(viewLifecycleOwner, RecordingsStateObserver(1, this))

    val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
    refreshLayout.setOnRefreshListener(RecordingRefreshListener(this))
    refreshLayout.setColorSchemeResources(R.color.color_primary)
  }

  /**
   * Every caller, including the viewModel property, resolves through this one lazy and gets the
   * same instance.
   */
  fun getViewModel(): RecorderViewModel = recordingsViewModelLazy.value

  /** The name the listeners read it under. */
  val viewModel: RecorderViewModel @JvmName("viewModelValue") get() = getViewModel()

  /**
   * Resolving it creates the activity-scoped instance if nothing in the activity has done so yet.
   */
  val secondaryViewModel: MainViewModel get() = secondaryViewModelLazy.value

}
