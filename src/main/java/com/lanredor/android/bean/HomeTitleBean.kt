/*
 * Holds mutable title settings: a show-more flag, a nullable type, and title, subtitle and
 * more-URL strings that default to empty.
 */
package com.lanredor.android.bean

import java.io.Serializable

class HomeTitleBean:
    Serializable {
    var showMore: Boolean = false
    var type: Type? = null
    var title: String = ""
    var subTitle: String = ""
    var moreUrl: String = ""
    enum class Type {
        EXPRINGSOON, RECENTLYREAD, RECENTLYADDED, FEEDBOOKS,MYCATALOGS, SHELF
    }
}
