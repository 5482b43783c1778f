/*
 * Gives SearchFragment's view model and search adapter shorter names. Reading adapter throws
 * NullPointerException while searchAdapter is null.
 */
package app.search

import app.browse.ui.StationAdapter
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment

/** The search screen's view model and list adapter under the names its listeners use. */
val SearchFragment.viewModel: SearchViewModel
    get() = getViewModel()

val SearchFragment.adapter: StationAdapter
    get() = searchAdapter!!
