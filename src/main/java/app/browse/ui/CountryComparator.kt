/*
 * Orders countries alphabetically by countryName; both arguments must be Country, or the cast
 * throws.
 */
package app.browse.ui

import easy.radio.scanner.tuner.fmradio.data.Country

class CountryComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {

        return compareValues((o1 as Country).countryName, (o2 as Country).countryName)
    }
}
