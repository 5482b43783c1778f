/*
 * Emits a Pair of the two holders' latest values on the mediator whenever both are non-null.
 */
package app.livedata

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

class PairPublisher<A, B>(
    private val result: MediatorLiveData<Pair<A, B>>,
    private val firstValue: Ref.ObjectRef<A?>,
    private val secondValue: Ref.ObjectRef<B?>,
) : () -> Unit {
    fun publishIfReady() {
        val firstLoaded = firstValue.element
        val secondLoaded = secondValue.element
        // A null on either side, including before its first value arrives, skips emitting.
        if (firstLoaded != null && secondLoaded != null) {
            result.setValue(Pair(firstLoaded, secondLoaded))
        }
    }

    override fun invoke() {
        publishIfReady()
    }
}
