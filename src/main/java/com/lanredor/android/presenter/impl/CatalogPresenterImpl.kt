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

/**
 * This presenter has no view callbacks. Each operation goes straight to the DAO or OPDSUtilities,
 * and failures propagate to the calling coroutine.
 */
class CatalogPresenterImpl : m.a.a.a.a.a<CatalogView>(), CatalogPresenter,
    CoroutineScope {

    private val scope = MainScope()

    /**
     * Catalog queries live on authenticationDao(), and all four database calls in this class use
     * it.
     */
    override fun getCatalogs(context: Context): Flow<List<Catalog>> =
        CantookDatabase.getDatabase(context).authenticationDao().getCatalogs()

    override suspend fun clearCatalogCache(context: Context,catalog: Catalog) {
        // Cache clearing goes through the OPDSUtilities instance for this context, not through the
        // DAO.
        OPDSUtilities.getInstance(context).clearCache(catalog)
    }

    override suspend fun saveCatalog(context: Context, catalog: Catalog) {
        CantookDatabase.getDatabase(context).authenticationDao().saveCatalog(catalog)
    }

    override suspend fun removeCatalog(context: Context,catalog: Catalog) {
        CantookDatabase.getDatabase(context).authenticationDao().removeCatalog(catalog)
    }

    override suspend fun updateCatalog(context: Context,catalog: Catalog) {
        CantookDatabase.getDatabase(context).authenticationDao().updateCatalog(catalog)
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
