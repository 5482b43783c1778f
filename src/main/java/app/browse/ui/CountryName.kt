package app.browse.ui

import easy.radio.scanner.tuner.fmradio.data.Country

/** The country's name in the device language, under the property name the browse lists use. */
val Country.countryName: String
    get() = getCountryName()
