/*
 * Formats bytes for display: an array as two hex digits per byte, and a byte count as a size with
 * a binary-prefix unit.
 */
package app.ext.android

import app.ext.Constants

fun ByteArray.toHexString(): String {
    val chars = CharArray(size * 2)
    for (j in indices) {
        val v = this[j].toInt() and 0xFF
        chars[j*2] = Constants.HEX_DIGITS[v ushr 4]
        chars[j*2+1] = Constants.HEX_DIGITS[v and 0x0F]
    }
    return String(chars)
}

fun Long.formatSize(): String {
    if (this < 1024) return "$this" + "B"
    // exp is the whole power of 1024: 1536 gives exp 1, prefix K and "1.5 KB".
    val exp = (Math.log(this.toDouble()) / Math.log(1024.0)).toInt()
    val pre = "${"KMGTPE"[exp-1]}"
    return "%.1f %sB".format(this / Math.pow(1024.0, exp.toDouble()), pre)
}
