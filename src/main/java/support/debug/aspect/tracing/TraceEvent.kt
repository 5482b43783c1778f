/*
 * debug.trace.TraceEvent under this package's name; the same class.
 */
package support.debug.aspect.tracing

typealias TraceEvent = debug.trace.TraceEvent
