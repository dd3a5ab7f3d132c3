/*
 * Represents one section on the home screen: a block type that selects the section title, plus
 * that section's publications. As a data class its equality uses both fields, and its toString
 * uses a fixed label instead of the class name.
 */
package com.lanredor.android.ui.home

import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublication

data class PublicationBlock(
    val type: BlockType,
    val publications: List<MPublication>
) {
    override fun toString(): String =
        "LocalPublicationCollection(type=$type, publications=$publications)"

    enum class BlockType {
        EXPIRING_SOON, RECENTLY_READ, RECENTLY_ADDED;

        /**
         * The when covers all three constants with no else branch, so adding a constant will not
         * compile until it is given a title string.
         */
        fun getTitleRes() = when (this) {
            EXPIRING_SOON -> R.string.expiring_soon
            RECENTLY_READ -> R.string.recently_read
            RECENTLY_ADDED -> R.string.recently_added
        }
    }

}
