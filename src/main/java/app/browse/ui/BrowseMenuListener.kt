/*
 * Handles taps on the browse toolbar menu: search opens the fragment's search, settings logs an
 * event and navigates to the settings screen, and any other item is left unhandled.
 */
package app.browse.ui

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.browse.BrowseFragment

class BrowseMenuListener(private val fragment: BrowseFragment): Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning true marks the item handled; false lets other handlers take it.
        when (item.itemId) {
            R.id.action_search -> {
                fragment.openSearch()
            }
            R.id.action_settings -> {
                EventTracker.logAction("settings_clk")
                fragment.findNavController().navigate(R.id.settings_fragment)
            }
            else -> {
                return false
            }
        }
        return true
    }
}
