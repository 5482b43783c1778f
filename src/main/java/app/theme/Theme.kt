/*
 * Light, dark and automatic themes, each with the string kept in value.
 */
package app.theme

enum class Theme(val value: String) {

    LIGHT("light"),
    DARK("dark"),
    AUTO("auto");

    companion object
}
