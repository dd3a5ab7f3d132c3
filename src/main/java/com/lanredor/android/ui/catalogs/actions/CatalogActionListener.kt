/*
 * Callbacks a catalog screen raises for actions; each receives the affected Catalog, and the
 * authentication callback also carries an AuthenticationDocument.
 */
package com.lanredor.android.ui.catalogs.actions

import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.opds.auth.AuthenticationDocument

interface CatalogActionListener {

    fun onCatalogSelected(catalog: Catalog)

    fun onAuthenticationDocument(catalog: Catalog, document: AuthenticationDocument)

    fun onRemoveCatalog(catalog: Catalog)

    fun onAddCatalog(catalog: Catalog)

    fun onEditCatalog(catalog: Catalog)

    fun onRefreshCatalog(catalog: Catalog)

    fun onShowDetails(catalog: Catalog)
}
