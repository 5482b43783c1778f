/*
 * Collects a traced method's named arguments in call order, keeping duplicates, and prints them as
 * one debug line tagged with the class. param and addArgument return the event for chaining. For
 * example, method "load" with id=5 and q=null prints "⇢ load(id=5, q=null)".
 */
package debug.trace

import timber.log.Timber

/**
 * A traced method's entry: its class, name and arguments, printed as one debug line.
 */
class TraceEvent(private val cls: String, private val method: String) {

    private val params = ArrayList<Pair<String, Any?>>()

    fun param(name: String, value: Any?): TraceEvent {
        params.add(name to value)
        return this
    }

    fun addArgument(name: String, value: Any?) = param(name, value)

    fun print() {
        Timber.tag(cls).d("⇢ %s(%s)", method, params.joinToString(", ") { "${it.first}=${it.second}" })
    }

    fun logEnter() = print()
}
