/*
 * Callback that receives the publication a user clicked.
 */
package com.lanredor.android.ui.bookshelf.listener

import com.lanredor.android.data.database.bean.MPublication

interface PublicationListener {
    fun onPublicationClick(publication: MPublication)
}
