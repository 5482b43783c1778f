// Stand-in for the Hunter build plugin's debug annotation (com.hunter.library.debug.HunterDebug):
// a marker that asked the plugin to trace a method; it does nothing here.
package com.hunter.library.debug

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class HunterDebug
