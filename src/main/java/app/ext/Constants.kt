/*
 * Lowercase hex digit table where index n gives the character for n.
 */
package app.ext

object Constants {
    val HEX_DIGITS = "0123456789abcdef".toCharArray()
}
