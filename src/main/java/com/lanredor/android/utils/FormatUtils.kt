/*
 * Stateless text helpers. They format a timestamp in the default locale's date-time style, scale a
 * byte count to B, KB or MB with exactly two decimals, test whether text is empty after trimming,
 * flatten line breaks to spaces and join non-null list items with commas.
 */
package com.lanredor.android.utils

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date

object FormatUtils {
    /**
     * 获取格式化后的时间
     *
     * @param milliseconds long 时间毫秒数
     * @return 返回格式化后的时间
     */
    fun formatDateTime(milliseconds: Long): String {
       return DateFormat.getInstance().format(Date(milliseconds))
    }

    /**
     * 获取格式化后的文件大小，保留2位小数，B/KB/MB
     *
     * @param length double 大小字节
     * @return 返回格式化后的文件大小
     */
    fun formatFileSize(length: Double): String {
        val nf = NumberFormat.getInstance()
        nf.minimumFractionDigits = 2
        nf.maximumFractionDigits = 2
        // Units step by 1024: 500.0 gives "500.00B", and 1536.0 divides to 1.5, giving "1.50KB".
        // Sizes of 1024 MB and above stay in MB. Digit grouping and the decimal separator follow
        // the default locale.
        if (length / 1024 < 1) {
            return nf.format(length) + "B"
        } else if (length / (1024 * 1024) < 1) {
            return nf.format(length / 1024) + "KB"
        } else{
            return nf.format(length / (1024 * 1024)) + "MB"
        }
    }
  /**
   * Uses the same rule as String.trim, where any char at or below a space counts as whitespace.
   * The scan advances from the left until a non-whitespace char, then retreats from the right.
   * Null, empty or all-whitespace text returns true; for "  " the left index passes the right one,
   * leaving an empty range.
   */
  fun isBlank(text: CharSequence?): Boolean {

        if (text == null) {
            return true
        }
        var s = text.toString()
        var len = s.length
        //去除字符串中的空格
        var st = 0
        var left = 0
        var right = len - 1
        var skip = -1
        while (left <= right) {
            skip = if (st == 0) left else right

            val isWhitespace = s[skip] <= ' '
            if (st == 0) {
                if (!isWhitespace) {
                    st = 1
                } else {
                    left++
                }
            } else {

                if (isWhitespace) {
                    right--
                } else {
                    break
                }
            }

        }
        return s.subSequence(left, right + 1).toString().length == 0
    }
    /**
     * Each of LF, CR, NEL, LINE SEPARATOR and PARAGRAPH SEPARATOR becomes one space, so "\r\n"
     * becomes two spaces. Null input returns null.
     */
    fun replaceLineSeparators(text: String?): String? {
        var content:String? = text
        if (content != null) {


            content = content.replace('\n', ' ')
            content = content.replace('\r', ' ')
            content = content.replace('\u0085', ' ')
            content = content.replace('\u2028', ' ')
            content = content.replace('\u2029', ' ')
            return content
        }
        return content
    }

    /**
     * A null list gives null. Null items are skipped without adding a separator, so [1, null, 2]
     * gives "1, 2" and an empty list gives "".
     */
    fun joinToString(list:List<Any?>?) : String?{
         if(list == null)
             return null

        var isFirst:Boolean = true
        var mString:StringBuilder = StringBuilder()
        for(item in list){
            if(item != null){
            if(isFirst == true){
                isFirst = false

            }else{
                mString.append(", ")
            }
            mString.append(item.toString())
            }
        }
        return mString.toString()
    }
}
