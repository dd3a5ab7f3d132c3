/*
 * Serializable bookshelf entry with a required name; id and publication count default to zero.
 */
package com.lanredor.android.bean

import java.io.Serializable

data class BookshelfItemModel (
    var id:Int = 0,
    var name:String,
    var publicationCount:Int = 0
):Serializable
