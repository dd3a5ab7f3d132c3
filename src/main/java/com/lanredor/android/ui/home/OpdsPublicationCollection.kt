/*
 * Holds a status value of the OPDS loading flow together with the bookshelf model it applies to.
 */
package com.lanredor.android.ui.home

import com.lanredor.android.bean.OPDSBookshelfModel

data class OpdsPublicationCollection(
    val status: Status,
    val opdsBookshelfModel: OPDSBookshelfModel,
) {

    enum class Status {
        START, EMPTY, SIGN_IN, SUCCESS, FAILURE
    }
}
