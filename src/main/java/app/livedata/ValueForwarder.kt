/*
 * Passes each observed value on to the output's setValue.
 */
package app.livedata

import androidx.lifecycle.Observer

class ValueForwarder<T>(
    private val output: LiveDataAdapter<T>,
) : Observer<T> {
    override fun onChanged(value: T) {
        output.setValue(value)
    }
}
