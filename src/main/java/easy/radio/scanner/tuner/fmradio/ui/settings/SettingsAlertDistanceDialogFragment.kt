/*
 * Shows a single-choice dialog of alert distances built from an integer array resource, with the
 * current distance checked. A click stores the chosen distance in the shared view model and in
 * UserPrefs. When an alert type is set, the click also starts a push-type sync, then closes the
 * dialog.
 */
package easy.radio.scanner.tuner.fmradio.ui.settings

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import easy.radio.scanner.tuner.fmradio.R
import app.prefs.UserPrefs
import app.settings.premium.ScannerSettingsViewModel
import app.settings.premium.syncPushType
import easy.radio.scanner.tuner.fmradio.ui.base.BaseDialogFragment
import easy.radio.scanner.tuner.fmradio.ui.getViewModelFactory
import kotlinx.coroutines.launch

/** Shown from SettingsAlertFragment's child fragment manager; it works on that fragment's view model. */
class SettingsAlertDistanceDialogFragment : BaseDialogFragment() {
  /**
   * The view model is scoped to the parent fragment, so the dialog and that screen share one
   * instance. requireParentFragment() throws IllegalStateException if the dialog has no parent
   * fragment.
   */
  private val viewModel: ScannerSettingsViewModel by viewModels({ requireParentFragment() }) { getViewModelFactory() }
  private lateinit var listAdapter: ArrayAdapter<DistanceItem>
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      listAdapter = ArrayAdapter<DistanceItem>(requireContext(), R.layout.item_list_single_choice)
      // Each Int is widened to Long so it matches the Long view model values it is compared with
      // and written to.
      listAdapter.addAll(resources.getIntArray(R.array.alert_distances).map {distance ->
          DistanceItem(distance.toLong(), getString(R.string.distance_n_miles, distance))
      })
      return AlertDialog.Builder(requireContext()).apply {
          setTitle(R.string.alert_dialog_distance_title)
          // indexOfFirst returns -1 when alertDistance is null or not in the array, and -1 leaves
          // no row checked. With values 5, 10 and 25 and a current distance of 10, row 1 starts
          // checked.
          setSingleChoiceItems(
              listAdapter,
              (0 until listAdapter.count).indexOfFirst { listAdapter.getItem(it)?.distance == viewModel.alertDistance.value },
          ) { dialog, pos ->
              val item = listAdapter.getItem(pos)
              if (item != null) {
                  val distance = item.distance
                  viewModel.selectedAlertDistance.value = distance
                  UserPrefs.putLong("alert_distance", distance)
                  viewModel.currentType.value?.let {type ->
                      viewModel.viewModelScope.launch { syncPushType(type) }
                  }
              }
              dialog.dismiss()
          }
          setCancelable(true)
          setNegativeButton(android.R.string.cancel) { _, _ -> dismiss() }
      }.create()
  }

  private data class DistanceItem(
    val distance: Long,
    private val label: String
  ) {
    /**
     * ArrayAdapter shows each item's toString(), so this returns the label instead of the data
     * class text.
     */
    override fun toString(): String {
      return label
    }
  }
}
