/*
 * Implements the catalog presenter as thin wrappers. Reads, inserts, updates and deletes go
 * straight to the catalog DAO of the app database, and clearing a catalog's cache is handed to
 * OPDSUtilities. Each call looks up the database from the given Context rather than holding one.
 * Results reach callers through the returned Flow or the completion of the suspend calls, because
 * the view is never called here.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.presenter.CatalogContract.CatalogPresenter
import com.lanredor.android.presenter.CatalogContract.CatalogView
import com.lanredor.android.utils.OPDSUtilities
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import mvp.base.presenter.BasePresenterImpl

class CatalogPresenterImpl : BasePresenterImpl<CatalogView>(), CatalogPresenter,
    CoroutineScope {

    /**
     * Provides coroutineContext, though nothing in this class launches on it.
     */
    private val scope = MainScope()

    /**
     * All four database calls in this class go to catalogDao().
     */
    override fun getCatalogs(context: Context): Flow<List<Catalog>> =
        CantookDatabase.getDatabase(context).catalogDao().observeAll()

    /**
     * Hands the whole call to the OPDSUtilities instance for this Context.
     */
    override suspend fun clearCatalogCache(context: Context,catalog: Catalog) {
        // Opens the catalog (its type is fetched and stored first when unknown).
        OPDSUtilities.getInstance(context).openCatalog(catalog, context)
    }

    override suspend fun saveCatalog(context: Context, catalog: Catalog) {
        CantookDatabase.getDatabase(context).catalogDao().insert(catalog)
    }

    override suspend fun removeCatalog(context: Context,catalog: Catalog) {
        // DAO errors are not caught here, so they propagate to the caller's coroutine, as they do
        // for insert and update.
        CantookDatabase.getDatabase(context).catalogDao().delete(catalog)
    }

    override suspend fun updateCatalog(context: Context,catalog: Catalog) {
        CantookDatabase.getDatabase(context).catalogDao().update(catalog)
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
