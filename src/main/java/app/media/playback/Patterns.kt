/*
 * Holds one shared regex matching whitespace characters, including newlines.
 */
package app.media.playback

object Patterns {
    val WHITESPACE_REGEX = """\s|\n""".toRegex()
}
