/*
 * Extension functions and properties for strings: path pieces split on File.separator and the last
 * dot, whitespace tests and removal, hex decoding, query-string parsing, name sanitising and
 * tokenizing. Each works on its receiver alone and shares no state; only matchesPattern reads
 * Constants. The file-level JvmName lets Java callers reach them as static methods of StringUtils,
 * and JvmOverloads gives the tokenizing pair Java overloads for their defaulted parameters.
 */
@file:JvmName("StringUtils")

package app.ext.android

import app.ext.Constants
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.StringTokenizer

fun CharSequence.containsWhitespace(): Boolean {
    // Empty gives false; otherwise true as soon as any character counts as whitespace for
    // Character.isWhitespace.
    return if (isEmpty()) false else (0..this.length - 1).any { Character.isWhitespace(this[it]) }
}

val String.extension: String get() {

    if (length == 0)
        return this
    if (lastIndexOf(".") == -1)
        return ""
    // lastIndexOf gives -1 when there is no separator, so "file.txt" also takes this branch and
    // yields "txt"; "a/b.tar.gz" yields "gz".
    return if (lastIndexOf(File.separator) < lastIndexOf(".")) {
        // normal case, unix/windows path which has a "." after the final "/" or "\"
        substring(lastIndexOf(".") + 1)
    } else {
        // strange case, must handle path like "/path/to/.hidden/file"
        ""
    }

}

/** Extracts the filename (including extension) of a path or URI. */
fun String.getFileName(): String {

    if (isEmpty())
        return this

    // Find the final / or \ and return the substring after that.
    var fileName = this
    // Only File.separator is searched; with no separator the whole string is the name.
    if (lastIndexOf(java.io.File.separator) != -1) {
        fileName = substring(lastIndexOf(java.io.File.separator) + 1)
    }
    return fileName

}

/** Extracts the filename (excluding extension or path) and returns it as a string. */
fun String.getBaseName(): String {

    if (isEmpty()) return this

    var fileName = this
    return if (fileName.lastIndexOf(".") == -1 && lastIndexOf(File.separator) == -1) {
        fileName
    } else if (lastIndexOf(File.separator) == -1) {
        // If no "/" was found the filename is before the final "."
        fileName = fileName.substring(0, this.lastIndexOf("."))
        fileName
    } else if (lastIndexOf(".") == -1) {
        // If no "." was found the filename is after the final "/"
        fileName = fileName.substring(this.lastIndexOf(File.separator) + 1)
        fileName
    } else if (lastIndexOf(File.separator) < lastIndexOf(".")) {
        // Normal case, unix/windows path which has a "." after the final "/" or "\"
        fileName = fileName.substring(this.lastIndexOf(File.separator) + 1, this.lastIndexOf("."))
        fileName
    } else {
        // Strange case, must handle hidden directories
        fileName = fileName.substring(this.lastIndexOf(File.separator) + 1)
        fileName
    }

}

val CharSequence.isBlank: Boolean get() {

    if (isEmpty())
        return true

    // Empty and all-whitespace input both count as blank.
    return (0..this.length - 1).all { Character.isWhitespace(this[it]) }

}

val String?.matchesPattern: Boolean get() {
    if (this == null) return false
    // matches() requires the whole string, not just a part, to fit the pattern.
    return Constants.PATTERN.matcher(this).matches()
}

val String.quote: String get() = "'" + this + "'"

val String.hexToBytes: ByteArray get() {
    val len = length
    val data = ByteArray(len / 2)
    var i = 0
    while (i < len) {
        // Each pair of characters becomes one byte, high digit first: "1f" gives (1 shl 4) + 15 =
        // 31.
        data[i / 2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(this[i + 1], 16)).toByte()
        i += 2
    }
    return data
}

fun String.parseQuery(): Map<String,String> {

    if (length == 0)
        return emptyMap()

    // TODO: This implementation assumes there are only key=value query parts, no individual values/flags.
    try {
        val map = HashMap<String,String>()
        // dropLastWhile removes trailing empty pieces, so "a=1&" splits into just "a=1".
        val pairs = split(Regex("&")).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in pairs.indices) {
            val pair = pairs[i]
            val param = pair.split(Regex("=")).dropLastWhile { it.isEmpty() }.toTypedArray()
            // An empty piece such as the middle of "a=1&&b=2", or a bare "=", leaves no parts and
            // is skipped.
            if (param.isEmpty()) continue
            val key = URLDecoder.decode(param[0], "UTF-8")
            // Keys without a value ("flag" or "a=") are left out, only the text up to a second "="
            // is kept, and a repeated key keeps its last value.
            if (param.size > 1)
                map.put(key, URLDecoder.decode(param[1], "UTF-8"))
        }
        return map
    } catch (e: UnsupportedEncodingException) {
        throw RuntimeException(e)
    }

}

fun String.sanitizeName(): String {
    val sb = StringBuilder(this.length * 2)
    for ((i, c) in this.withIndex()) {
        val ok = c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '_' || c == '-' || c == '.'
        if (ok) sb.append(c)
        else sb.append('x').append(Integer.toHexString(i))
    }
    return sb.toString()
}

@JvmOverloads
fun String.splitToArray(delimiters: String = "?", trimTokens: Boolean = true, ignoreEmptyTokens: Boolean = true): Array<String> {
    return tokenize(delimiters, trimTokens, ignoreEmptyTokens).toTypedArray()
}

@JvmOverloads
fun String.tokenize(delimiters: String = "?", trimTokens: Boolean = true, ignoreEmptyTokens: Boolean = true): List<String> {
    // Each character of delimiters is a separate delimiter, and StringTokenizer never returns
    // empty tokens between adjacent delimiters.
    val tokenizer = StringTokenizer(this, delimiters)
    val result = arrayListOf<String>()
    while (tokenizer.hasMoreTokens()) {
        var nextToken = tokenizer.nextToken()
        if (trimTokens) {
            // strip characters <= ' ' from both ends of the token
            var cT = false
            var endNotFound = true
            var endIndex = nextToken.length - 1
            var startIndex = 0
            // The scan first moves startIndex past leading control or space characters, then, once
            // cT is set, moves endIndex back until a kept character is found; "  ab " keeps
            // indices 2..3, giving "ab".
            while (startIndex <= endIndex) {
                val index = (if (!cT) startIndex else endIndex)
                val match = nextToken[index] <= ' '
                if (!cT) {
                    if (!match) cT = true
                    else startIndex++
                } else {
                    if (!match) endNotFound = false
                    else endIndex--
                }
                if (!endNotFound) break
            }
            // An all-space token ends with startIndex past endIndex, giving an empty substring
            // that ignoreEmptyTokens then drops.
            nextToken = nextToken.substring(startIndex, endIndex + 1)
        }
        if (ignoreEmptyTokens && nextToken.length <= 0) continue
        result += nextToken
    }
    return result
}

fun String.removeWhitespace(): String {
    if (length == 0) return this
    val strBld = StringBuilder(this)
    var index = 0
    while (strBld.length > index) {
        // index advances only when nothing was deleted, because a deletion shifts the next
        // character into the same index.
        if (Character.isWhitespace(strBld[index]))
            strBld.deleteCharAt(index)
        else
            ++index
    }
    return strBld.toString()
}

fun String.trimStartChar(leadingCharacter: Char): String {
    if (length == 0) return this
    val b = StringBuilder(this)
    // Every leading copy is removed: "//a/" with '/' gives "a/".
    while (b.length > 0 && b[0] == leadingCharacter) b.deleteCharAt(0)
    return b.toString()
}

fun String.trimEndChar(trailingCharacter: Char): String {
    if (length == 0) return this
    val b = StringBuilder(this)
    while (b.length > 0 && b[b.length - 1] == trailingCharacter) b.deleteCharAt(b.length - 1)
    return b.toString()
}

fun String.getSubstringBeforeQuestion(): String {
    val parts = this.split(Regex("\\?")).dropLastWhile { it.isEmpty() }.toTypedArray()
    // Text starting with "?" gives ""; a string of only "?" or an empty string leaves no parts,
    // which also gives "".
    return parts.firstOrNull() ?: ""
}
