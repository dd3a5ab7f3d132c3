/*
 * Groups a nullable list of publications with a load status, an optional bookshelf model and an ID
 * made of a title type and an optional URL.
 */
package com.lanredor.android.bean

import java.io.Serializable
import org.readium.r2.shared.publication.Publication

data class HomeBookBlockBean(var bookList: List<Publication>?,
                             var status: Status = Status.SUCCESS,
                             var opdsBookshelfModel: OPDSBookshelfModel?,
                             var id:HomeBookBlockBeanID) :
    Serializable {
    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, copy and
     * toString.
     */
    var titleItemBean: HomeTitleBean? = null

    enum class Status {
        START, EMPTY, SIGNIN, FAILED, SUCCESS
    }

    /**
     * As a data class, two IDs with the same type and URL compare equal.
     */
    data class HomeBookBlockBeanID(val type: HomeTitleBean.Type, val url: String?)
}
