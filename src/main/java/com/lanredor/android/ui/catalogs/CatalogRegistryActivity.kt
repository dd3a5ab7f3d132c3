/*
 * Shows the catalogs for a URL passed in the launching intent, lets the user pick one, and runs an
 * authentication flow when the view model asks for it. The view model is built from that URL plus
 * the database's catalog and authentication DAOs, and the activity reacts to each view state it
 * emits: a spinner while loading, the list while browsing, a toast and close on error. The caller
 * learns the outcome through the activity result, which starts as cancelled and becomes OK only
 * through finishWithSuccess. Callers should build the intent with createIntent so the URL extra is
 * present.
 */
package com.lanredor.android.ui.catalogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.lanredor.android.R
import com.lanredor.android.binding.CatalogRegistryActivityBinding
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.catalogs.CatalogRegistryViewModel.CatalogRegistryViewState
import com.lanredor.android.ui.opds.auth.AuthenticationController
import com.lanredor.android.utils.ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.net.URL

class CatalogRegistryActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    private lateinit var binding: CatalogRegistryActivityBinding

    /**
     * The factory lambda runs on first access of viewModel, so a missing or non-URL extra throws
     * at that point rather than when the activity is created.
     */
    private val viewModel: CatalogRegistryViewModel by viewModels {
        val database = CantookDatabase.getDatabase(this)
        val url = intent.getSerializableExtra(EXTRA_URL) as? URL
            ?: throw IllegalArgumentException("[url] is required")
        CatalogRegistryViewModel.CatalogRegistryViewModelFactory(
            url,
            database.catalogDao(),
            database.authenticationDao()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting cancelled first means any finish other than finishWithSuccess, including up
        // navigation and the error state, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED)

        binding = CatalogRegistryActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.libraries)
        }

        val adapter = CatalogAdapter(onClick = {
            viewModel.onClickCatalog(it)
        })

        binding.catalogsList.adapter = adapter

        viewModel.viewState.observe(this) { state ->

            val isLoading = state == CatalogRegistryViewState.Loading
            binding.progressBar.isVisible = isLoading
            // isInvisible hides the list but keeps its layout space, unlike isVisible, which
            // removes it.
            binding.catalogsList.isInvisible = isLoading

            when (state) {
                is CatalogRegistryViewState.Browsing -> {
                    adapter.submitList(state.catalogs)
                }

                is CatalogRegistryViewState.Authenticate -> {

                    // This runs in the activity's MainScope, which is cancelled in onDestroy, so
                    // the authentication stops if the activity is destroyed first.
                    launch {
                        val authenticator = AuthenticationController(state.authentication.id)
                        authenticator.start(this@CatalogRegistryActivity).apply {
                            // A failed login only shows a toast; the activity still finishes with
                            // RESULT_OK below.
                            if (isFailure) {
                                val httpException = exceptionOrNull()!!
                                ToastHelper.showError(
                                    this@CatalogRegistryActivity,
                                    httpException,
                                    R.string.login_failed
                                )
                            }
                        }

                        finishWithSuccess()
                    }
                }

                CatalogRegistryViewState.Loading -> {
                }

                CatalogRegistryViewState.Error -> {
                    ToastHelper.showLong(this, getString(R.string.add_failed))
                    finish()
                }

                CatalogRegistryViewState.AuthenticationRequired -> {
                    finishWithSuccess()
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope coroutines, including any authentication still running from the
        // Authenticate state.
        cancel()
    }

    private fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_URL = "url"

        /**
         * Stores the URL as a serializable extra, matching the getSerializableExtra cast in the
         * view model factory.
         */
        fun createIntent(context: Context, url: URL) =
            Intent(context, CatalogRegistryActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
    }
}
