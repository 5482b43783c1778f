/*
 * Stores each second-source value in the shared holder, then asks the publisher to emit the pair.
 */
package app.livedata

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class SecondObserver<T>(
    private val secondValue: Ref.ObjectRef<T?>,
    private val publisher: PairPublisher<*, *>,
) : Observer<T> {
    override fun onChanged(value: T) {
        secondValue.element = value
        publisher.publishIfReady()
    }
}
