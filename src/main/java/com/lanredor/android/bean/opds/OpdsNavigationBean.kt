/*
 * Pairs an optional HomeTitleBean with an optional list of Readium Link objects in a Serializable
 * holder.
 */
package com.lanredor.android.bean.opds

import com.lanredor.android.bean.HomeTitleBean
import java.io.Serializable
import org.readium.r2.shared.publication.Link

class OpdsNavigationBean : Serializable {
    var titleItemBean: HomeTitleBean? = null
    var linkList: List<Link>? = null
}
