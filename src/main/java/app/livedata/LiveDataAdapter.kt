/*
 * Builds MediatorLiveData views over LiveData sources. LiveDataAdapter mirrors one source through
 * ValueForwarder; the four extension functions and two aliases are interchangeable ways to build
 * it. combine merges two sources: each observer stores its side's latest value in a shared Ref and
 * calls a PairPublisher that holds both refs and the result.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/**
 * A read-only view of a source LiveData: observers see the source's values; without active
 * observers, value reads the source directly.
 */
open class LiveDataAdapter<T>(private val source: LiveData<T>) : MediatorLiveData<T>() {
    init {
        addSource(source, ValueForwarder(this))
    }

    /**
     * Without active observers the mediator receives no updates from its sources, so its own value
     * may be stale; reading source.value returns the current value instead.
     */
    override fun getValue(): T? = if (hasActiveObservers()) super.getValue() else source.value
}

typealias ReadOnlyLiveData<T> = LiveDataAdapter<T>
typealias LiveDataWrapper<T> = LiveDataAdapter<T>

fun <T> LiveData<T>.toAdapter(): LiveDataAdapter<T> = LiveDataAdapter(this)
fun <T> LiveData<T>.asReadOnly(): LiveDataAdapter<T> = LiveDataAdapter(this)
fun <T> LiveData<T>.toLiveData(): LiveDataAdapter<T> = LiveDataAdapter(this)
fun <T> LiveData<T>.wrap(): LiveDataAdapter<T> = LiveDataAdapter(this)

/** Pairs the latest values of this and [other], once both have one. */
fun <A, B> LiveData<A>.combine(other: LiveData<B>): MediatorLiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<A, B>>()
    // The Refs live outside the observers, so both observers and the publisher share the same two
    // slots.
    val firstValue = Ref.ObjectRef<A?>()
    val secondValue = Ref.ObjectRef<B?>()
    val publisher = PairPublisher(result, firstValue, secondValue)
    result.addSource(this, FirstObserver(firstValue, publisher))
    result.addSource(other, SecondObserver(secondValue, publisher))
    return result
}
