/*
 * Reacts to the browse pager's page selection by resolving the selected page's title string; the
 * scroll callbacks do nothing.
 */
package app.browse.ui

import androidx.viewpager.widget.ViewPager
import easy.radio.scanner.tuner.fmradio.ui.browse.BrowseFragment

class BrowsePageChangeListener(private val fragment: BrowseFragment):
    ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        // no-op
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // position indexes BROWSE_TITLES directly, so the array needs an entry for every page the
        // pager holds.
        val title = fragment.getString(BrowseFragment.BROWSE_TITLES[position])
    }
}
