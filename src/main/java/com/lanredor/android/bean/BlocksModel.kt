/*
 * Data class pairing a home title bean with an href string.
 */
package com.lanredor.android.bean

data class BlocksModel (
    var titleItemBean : HomeTitleBean,
    var href: String
)
