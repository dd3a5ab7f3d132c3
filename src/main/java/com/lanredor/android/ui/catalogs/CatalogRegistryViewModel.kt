/*
 * Loads a catalog registry from a URL, lets the user pick catalogs from it, and stores the chosen
 * catalog and its authentication in the database. On creation it reads the URL as JSON off the
 * main thread, parses it as a Readium manifest and turns the manifest's catalogs into
 * RegistryCatalog entries. It checks each entry against the catalog DAO to see whether it is
 * already stored. Progress and results reach the UI through one LiveData holding a sealed state.
 * The nested factory lets a ViewModelProvider build it with the URL and both DAOs.
 */
package com.lanredor.android.ui.catalogs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.dao.AuthenticationDao
import com.lanredor.android.data.database.dao.CatalogDao
import com.lanredor.android.utils.http.catalogs
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.readium.r2.shared.publication.Manifest

class CatalogRegistryViewModel(val registryUrl: URL?,
                               val catalogDao: CatalogDao,
                               val authenticationDao: AuthenticationDao) : ViewModel() {

    /**
     * Starting as Loading means observers see a loading state before the init coroutine has run.
     */
    private val state: MutableLiveData<CatalogRegistryViewState> = MutableLiveData(CatalogRegistryViewState.Loading)
    val viewState: LiveData<CatalogRegistryViewState> get() = state

    sealed class CatalogRegistryViewState {
        object Loading : CatalogRegistryViewState()
        data class Browsing(val catalogs: List<RegistryCatalog>) : CatalogRegistryViewState()
        object AuthenticationRequired : CatalogRegistryViewState()
        data class Authenticate(val catalog: Catalog, val authentication: Authentication) : CatalogRegistryViewState()
        object Error : CatalogRegistryViewState()
    }

    init {
        viewModelScope.launch {
            loadCatalogs()
        }
    }

    /**
     * Passed to RegistryCatalog.from as a suspend function reference; true when the DAO already
     * holds a catalog with this href.
     */
    private suspend fun isCatalogUrlAlreadyAdded(href: String): Boolean = catalogDao.findByHref(href) != null

    private suspend fun loadCatalogs() {
        // With no URL there is no network read, and the screen shows an empty list.
        if (registryUrl == null) {
            state.value = CatalogRegistryViewState.Browsing(emptyList())
            return
        }
        state.value = CatalogRegistryViewState.Loading
        // The read blocks, so it runs on the IO dispatcher; from there only postValue can update
        // the state, since setting value needs the main thread.
        withContext(Dispatchers.IO) {
            try {
                val jsonString = String(registryUrl.readBytes())
                // A null parse result is thrown here, so it ends in the Error state below.
                val manifest = Manifest.fromJSON(JSONObject(jsonString)) ?: throw Exception("Not a catalog registry: $registryUrl")
                val publicationCollections = manifest.catalogs
                // mapNotNull drops collections that from turns into null; for example, 5
                // collections with 2 nulls show 3 entries.
                val registryCatalogs = publicationCollections.mapNotNull { RegistryCatalog.from(it, this@CatalogRegistryViewModel::isCatalogUrlAlreadyAdded) }
                state.postValue(CatalogRegistryViewState.Browsing(registryCatalogs))
            } catch (ex: Exception) {
                this.javaClass.simpleName
                state.postValue(CatalogRegistryViewState.Error)
            }
        }
    }

    fun onClickCatalog(registryCatalog: RegistryCatalog) {
        // Ignoring taps on stored catalogs prevents inserting the same catalog twice.
        if (registryCatalog.isAlreadyAdded) return
        state.value = CatalogRegistryViewState.Loading
        viewModelScope.launch {
            try {
                val resultItem = registryCatalog.toCatalog()
                // insert returns a Long row id, which is narrowed to Int and written back so
                // toAuthentication can link to the new row.
                resultItem.id = catalogDao.insert(resultItem).toInt()
                val authentication = registryCatalog.toAuthentication(resultItem.id)
                // The catalog row stays stored even when no authentication is produced.
                if (authentication == null) {
                    state.postValue(CatalogRegistryViewState.AuthenticationRequired)
                    return@launch
                }
                authentication.id = authenticationDao.insert(authentication).toInt()
                state.postValue(CatalogRegistryViewState.Authenticate(resultItem, authentication))
            } catch (ex: Exception) {
                ex.printStackTrace()
                state.postValue(CatalogRegistryViewState.Error)
            }
        }
    }

    class CatalogRegistryViewModelFactory(val registryUrl: URL?,
                                          val catalogDao: CatalogDao,
                                          val authenticationDao: AuthenticationDao
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CatalogRegistryViewModel::class.java)) {
                return CatalogRegistryViewModel(registryUrl, catalogDao, authenticationDao) as T
            }
            throw IllegalAccessException("Unknown ViewModel class")
        }
    }
}
