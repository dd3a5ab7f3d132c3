/*
 * Declares the presenter for saved catalogs, with suspend calls to remove, save, update and clear
 * a Catalog and a Flow of all catalogs.
 */
package com.lanredor.android.presenter

import app.book.contract.BaseView
import android.content.Context
import com.lanredor.android.data.database.bean.Catalog
import kotlinx.coroutines.flow.Flow

interface CatalogContract {
    interface CatalogPresenter {
        suspend fun removeCatalog(context: Context, catalog: Catalog)
        fun getCatalogs(context: Context): Flow<List<Catalog>>
        suspend fun saveCatalog(context: Context, catalog: Catalog)
        suspend fun updateCatalog(context: Context, catalog: Catalog)
        suspend fun clearCatalogCache(context: Context, catalog: Catalog)
    }

    /**
     * Adds no callbacks beyond BaseView, so catalog changes reach the UI through the Flow from
     * getCatalogs.
     */
    interface CatalogView : BaseView
}
