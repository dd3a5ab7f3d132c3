/*
 * Callback for a click or a long click on a subject entry.
 */
package com.lanredor.android.ui.bookshelf.listener

import com.lanredor.android.data.database.bean.MSubject

interface SubjectListener {
    fun onSubjectClick(subject: MSubject)

    fun onSubjectLongClick(subject: MSubject)
}
