/*
 * Runs the profile screen for one authenticated catalog and exposes its progress to observers as a
 * UiState through LiveData. loadProfileData needs a stored authentication before it fetches the
 * text behind the document's first media-type link, and it ends in Browsing or Error.
 * onClickDisconnect drops the credentials and asks the bookshelf to refresh, while onClickRemove
 * drops both the credentials and the stored authentication. All work runs in viewModelScope, so it
 * stops when the ViewModel is cleared.
 */
package com.lanredor.android.ui.catalogs

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.utils.extensions.readium.createHttpClient
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.fetchString
import timber.log.Timber

class CatalogProfileViewModel(private val document: AuthenticationDocument) :
    ViewModel() {

    /**
     * Starts as Loading, so observers show progress before loadProfileData runs.
     */
    private val _state = MutableLiveData<UiState>(UiState.Loading)
    val state: LiveData<UiState> = _state

    fun loadProfileData(context: Context) {
        viewModelScope.launch {
            // A document with no first media-type link sends no request and ends in Error through
            // the run branch.
            document.getFirstMediaTypeLink()?.let { link ->
                _state.value = UiState.Loading
                try {
                    val authentication =
                        CantookDatabase.getDatabase(context).authenticationDao()
                            .findByIdentifier(document.id)
                    // A catalog missing from the authentications table is an Error and no request is
                    // sent.
                    if (authentication == null) {
                        _state.postValue(UiState.Error)
                        return@launch
                    }

                    val client = HttpClient.createHttpClient(context)
                    val request = HttpRequest(link.href)

                    // Failures reported in the fetch result are logged and become Error, while
                    // exceptions thrown by the lookup or by client setup land in the catch below.
                    client.fetchString(request)
                        .onSuccess { json ->
                            _state.postValue(UiState.Browsing(json))
                        }
                        .onFailure { error ->
                            Timber.e(error)
                            _state.postValue(UiState.Error)
                        }

                } catch (e: Exception) {
                    Timber.e(e)
                    _state.postValue(UiState.Error)
                }
            } ?: run {
                _state.postValue(UiState.Error)
            }
        }
    }

    fun onClickDisconnect(context: Context) {
        viewModelScope.launch {
            AuthenticationCredentialsDao(context).delete(document.id)
            // Posted on EventBus's default bus, so any subscriber to BookshelfRefreshEvent can
            // reload the bookshelf once the credentials are gone.
            EventBus.getDefault().post(BookshelfRefreshEvent())
            _state.postValue(UiState.Disconnected)
        }
    }

    fun onClickRemove(context: Context) {
        viewModelScope.launch {
            // Credentials are deleted even when no authentication is found, and then no Removed state is
            // posted.
            AuthenticationCredentialsDao(context).delete(document.id)

            // Nothing left to remove when no authentication is stored for this catalog
            val authentication =
                CantookDatabase.getDatabase(context).authenticationDao().findByIdentifier(document.id)
                    ?: return@launch
            // Removed is posted only after deleteSelf returns.
            authentication.deleteSelf(context)

            _state.postValue(UiState.Removed)
        }
    }

    sealed class UiState {
        object Loading : UiState()
        object Error : UiState()
        object Disconnected : UiState()
        object Removed : UiState()
        /**
         * Carries the raw response text of the profile link, unparsed.
         */
        data class Browsing(val json: String) : UiState()
    }

    companion object Factory {

        /**
         * Pass the returned factory to ViewModelProvider so that the ViewModel is built with its
         * AuthenticationDocument, which the default factory cannot supply.
         */
        fun create(
            document: AuthenticationDocument,
        ): ViewModelProvider.Factory = ProfileViewModelFactory(document)

        private class ProfileViewModelFactory(
            private val document: AuthenticationDocument,
        ) : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Any other requested class throws IllegalAccessException, so this factory serves
                // only CatalogProfileViewModel or its supertypes.
                if (modelClass.isAssignableFrom(CatalogProfileViewModel::class.java)) {
                    return CatalogProfileViewModel(document) as T
                }
                throw IllegalAccessException("Unknown ViewModel class")
            }
        }
    }
}
