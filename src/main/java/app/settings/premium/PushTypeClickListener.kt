/*
 * When an alert type row is tapped, stores that type as selected in the fragment's view model. It
 * then syncs it in a coroutine tied to that view model.
 */
package app.settings.premium

import android.view.View
import androidx.lifecycle.viewModelScope
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.BaseQuickAdapter

class PushTypeClickListener(
    val fragment: SettingsAlertFragment
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter must hold AlertTypeItem rows; any other item type makes this cast throw.
        val typeItem =
            adapter.getItem(position) as SettingsAlertFragment.AlertTypeItem
        fragment.viewModel.mutableSelectedType.value = typeItem.type
        fragment.viewModel.viewModelScope.launch {
            SyncPushTypeCoroutine(typeItem.type).sync()
        }
    }

}
