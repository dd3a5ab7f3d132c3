/*
 * Manages contributor rows and lists them as bookshelf items with per-contributor publication
 * counts.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MContributor
import kotlinx.coroutines.flow.Flow

@Dao
interface ContributorDao {
    @Query("DELETE FROM contributors")
    fun deleteAll()

    @Delete
    fun delete(contributor: MContributor)

    /**
     * On a conflict the existing row is left as is and Room returns -1 instead of a rowid;
     * findIdByName can then look the id up by name.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrIgnore(contributor: MContributor): Long

    @Query("SELECT id FROM contributors WHERE name = :name LIMIT 1")
    fun findIdByName(name: String): Long?

    @Query(
        "SELECT contributors.id," +
            "contributors.name," +
            "(SELECT COUNT(*) FROM publications_contributors WHERE publications_contributors.contributor_id = contributors.id) AS publicationCount " +
            "FROM contributors ORDER BY contributors.name_sort ASC"
    )
    /**
     * Contributors with no publication links get a count of 0, and the order follows name_sort
     * rather than name.
     */
    fun observeBookshelfItems(): Flow<List<BookshelfItemModel>>
}
