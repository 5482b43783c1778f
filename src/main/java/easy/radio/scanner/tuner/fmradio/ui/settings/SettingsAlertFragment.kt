/*
 * Shows the alert settings screen: a toolbar with an up button, a distance row and a single-choice
 * list of alert types. A single ScannerSettingsViewModel backs the screen, and
 * SettingsAlertDistanceDialogFragment also uses it. Clicks go to listener classes that are handed
 * this fragment. Two observers, bound to the view's lifecycle, receive selectedType and
 * alertDistance changes. The extensions at the end let the fragment set the list's rows, its
 * checked row and its click listener.
 */
package easy.radio.scanner.tuner.fmradio.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.settings.premium.DistanceClickListener
import app.settings.premium.AlertTypeObserver
import app.settings.premium.DistanceSummaryObserver
import app.settings.premium.NavigateUpListener
import app.settings.premium.PushTypeClickListener
import app.settings.premium.ScannerSettingsViewModel
import easy.radio.scanner.tuner.fmradio.R
import app.station.model.StationListType
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import ui.country.SingleChoiceAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.ui.getViewModelFactory

class SettingsAlertFragment : BaseFragment() {
  override fun getLayoutId() = R.layout.fragment_settings_alerts
  /**
   * This instance belongs to the fragment. The distance dialog reaches the same one through
   * requireParentFragment() when it is shown from this fragment's child fragment manager.
   */
  val viewModel: ScannerSettingsViewModel by viewModels { getViewModelFactory() }

  override fun onDestroyView() {
    super.onDestroyView()
  }
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<Toolbar>(R.id.toolbar).apply {
      setTitle(R.string.settings_alert_title)
      setNavigationIcon(R.drawable.ic_toolbar_arrow_back)
      setNavigationOnClickListener(NavigateUpListener(this@SettingsAlertFragment))
    }
    view.findViewById<ConstraintLayout>(R.id.settings_alerts_distance).setOnClickListener(
        DistanceClickListener(this)
    )
    val adapter = SingleChoiceAdapter<AlertTypeItem>()
    view.findViewById<RecyclerView>(R.id.list).also { it.adapter = adapter }
    // Rows are rebuilt on every onViewCreated, in DISPLAYED_TYPES order, and each row is labelled
    // by getTypeLabel.
    adapter.setItems(ScannerSettingsViewModel.DISPLAYED_TYPES.map { type ->
        AlertTypeItem(type, getTypeLabel(type))
    })
    adapter.selectionListener = PushTypeClickListener(this)

    viewModel.selectedType.also { liveData ->
        liveData.observe(viewLifecycleOwner, AlertTypeObserver(this))
    }
    viewModel.alertDistance.observe(viewLifecycleOwner, DistanceSummaryObserver(this))
  }

  data class AlertTypeItem(
      val type: StationListType,
      private val label: String,
  ) {
    override fun toString(): String {
        return label
    }
  }

  /**
   * The when is used as an expression, so it must cover every StationListType case. A new case
   * will not compile until it is given a label here.
   */
  fun getTypeLabel(type: StationListType) = when (type) {
    StationListType.FAVORITES -> getString(R.string.stationTypePrivate)
    StationListType.ALL -> getString(R.string.stationTypeCommunity)
    StationListType.NEARBY -> getString(R.string.stationTypeCommercial)
    // OFF is shown with the push-off label, not a station-type name.
    StationListType.OFF -> getString(R.string.settings_push_type_off)
  }
}

/** The SingleChoiceAdapter calls of the alert list: its rows, its checked row and its click listener. */
fun <T> SingleChoiceAdapter<T>.setItems(items: List<T>) = setNewData(items)

fun <T> SingleChoiceAdapter<T>.setSelection(item: T) {
  selectedItem = item
}

/**
 * Exposes the adapter's item click listener as a property, which is how the fragment attaches
 * PushTypeClickListener.
 */
var SingleChoiceAdapter<*>.selectionListener: BaseQuickAdapter.OnItemClickListener?
  get() = onItemClickListener
  set(listener) = setOnItemClickListener(listener)
