package com.lanredor.android.bean.event

import com.lanredor.android.bean.ImportBook

// Event to request to import one or more books to the Bookshelf.
// 書棚へ1つ以上の書籍をインポートさせる
data class ImportBookEvent(val books: List<ImportBook>) {

    /**
     * Vararg overload copies books into a List; no arguments gives an empty list.
     */
    constructor(
        vararg books: ImportBook
    ) : this(books.toList())
}
