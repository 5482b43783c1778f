/*
 * Pushes each observed station list into the fragment's adapter, replacing its contents, while a
 * null value leaves the list unchanged.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

class ListUpdateObserver<T>(
    private val fragment: FavoritesFragment
) : Observer<T> {

    override fun onChanged(t: T) {

        val stations = t as List<Station>?

        if (stations != null) {
            fragment.adapter.replaceData(stations)
        }

    }

}
