package com.lanredor.android.utils.extensions

import java.net.URLEncoder

/**
 * Returns a String where given characters are replaced by the UTF-8 hex values. Useful to sanitize
 * file names.
 *
 * @return [String] which can safely be used as a filename
 */
fun String.toSanitizedFilename(): String {
  // Form encoding turns spaces into '+' and '/' into "%2F", e.g. "a b/c" becomes "a+b%2Fc".
  return URLEncoder.encode(this, "utf-8")
}
