/*
 * Routes toolbar menu clicks to the fragment's settings or search screen.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

/**
 * Performs actions for toolbar items clicks
 */
class MenuItemClickListener(private  val fragment: FavoritesFragment) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item gives a null id, which falls through to the else branch.
        when(item?.itemId) {

            /* open settings */
            R.id.item_settings -> {
                fragment.openSettings()
            }

            /* open search */
            R.id.item_search -> {
                fragment.openSearch()
            }

            else -> {
                // Returning false reports the item as unhandled, while the two known items return
                // true below.
                return false
            }

        }

        return true
    }

}
