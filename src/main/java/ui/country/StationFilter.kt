/*
 * Search settings for one country, where hot switches the sort from votes to click count.
 */
package ui.country

import easy.radio.scanner.tuner.fmradio.data.Country

data class StationFilter(val hot: Boolean, val country: Country)
