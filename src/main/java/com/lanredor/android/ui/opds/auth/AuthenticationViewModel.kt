/*
 * Keeps the authentication screen's state in private mutable LiveData, exposed only as read-only
 * LiveData, and passes cancel, browse and login actions on to the controller. After each action it
 * updates the loading flag, and after browse or login also the finished flag. A nested factory
 * lets ViewModelProvider build it with a given controller and interaction.
 */
package com.lanredor.android.ui.opds.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Holds the authentication screen state and forwards user actions to the [AuthenticationController].
 */
class AuthenticationViewModel(
        private val controller: AuthenticationController,
        val interaction: AuthenticationController.AuthenticationInteraction
) : ViewModel() {

    /**
     * Stays null until setTitle is called.
     */
    private val titleData : MutableLiveData<String?> = MutableLiveData(null)
    private val loadingData : MutableLiveData<Boolean> = MutableLiveData(false)
    private val finishedData : MutableLiveData<Boolean> = MutableLiveData(false)

    val loading : LiveData<Boolean> = loadingData
    val isFinished : LiveData<Boolean> = finishedData
    val title : LiveData<String?> = titleData

    /**
     * Sets loading but leaves isFinished false, unlike the two completion actions below.
     */
    fun cancelPending() {
        controller.cancelPending()
        loadingData.value = true
    }

    /**
     * The flags change only after the controller call returns; LiveData.setValue must run on the
     * main thread.
     */
    fun completeBrowse() {
        controller.completeBrowse()
        loadingData.value = true
        finishedData.value = true
    }

    fun completeLogin(login: OpdsAuthHandler.Login?) {
        controller.completeLogin(login)
        loadingData.value = true
        finishedData.value = true
    }

    fun setTitle(title: String?) {
        this.titleData.value = title
    }
    companion object {
        fun factory(controller: AuthenticationController, interaction: AuthenticationController.AuthenticationInteraction) : ViewModelProvider.Factory {
            return AuthenticationViewModelFactory(
                controller,
                interaction
            )
        }
        class AuthenticationViewModelFactory(
            private val controller: AuthenticationController,
            private val interaction: AuthenticationController.AuthenticationInteraction
        ) : ViewModelProvider.Factory {
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                // Accepts only AuthenticationViewModel or one of its supertypes, which keeps the
                // unchecked cast below valid; any other class throws.
                if (modelClass.isAssignableFrom(AuthenticationViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return AuthenticationViewModel(
                            controller = controller,
                            interaction = interaction
                    ) as V
                }
                throw IllegalAccessException("Unknown ViewModel class")
            }
        }
    }
}
