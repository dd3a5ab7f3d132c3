/*
 * Pairs a Readium Link with one of four button states: hide, download, downloading or open.
 */
package com.lanredor.android.bean

import org.readium.r2.shared.publication.Link

class ButtonConfigModel(internal val mType: ButtonType, internal val mLink: Link) {
    enum class ButtonType {
        HIDE, DOWNLOAD, DOWNLOADING, OPEN
    }
}
