/*
 * Shows the signed-in user's profile for a catalog. It also offers disconnect and remove actions.
 * launch() passes the catalog's authentication document and a title as intent extras. The view
 * model is built from that document and sends UI states through an observed stream. Each state
 * toggles the progress bar and the content, then fills the profile fields, shows a toast, hides
 * the disconnect action or closes the screen. The observer is registered before loadProfileData is
 * called.
 */
package com.lanredor.android.ui.catalogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.lanredor.android.R
import com.lanredor.android.bean.ProfileBean
import com.lanredor.android.binding.CatalogProfileActivityBinding
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.utils.ToastHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

class CatalogProfileActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_AUTHENTICATION_DOCUMENT = "authenticationDocument"
        private const val EXTRA_TITLE = "title"

        /**
         * The document goes in as a Serializable extra, and the view model factory reads it back
         * under the same key.
         */
        fun launch(context: Context, document: AuthenticationDocument, title: String) {
            context.startActivity(Intent(context, CatalogProfileActivity::class.java).apply {
                putExtra(EXTRA_AUTHENTICATION_DOCUMENT, document)
                putExtra(EXTRA_TITLE, title)
            })
        }
    }

    private val viewModel by viewModels<CatalogProfileViewModel> {
        // A missing extra, or one of another type, becomes null through as? and is turned into an
        // exception. This happens when the view model is first created, which is the observe call
        // in onCreate.
        val authDoc = intent.getSerializableExtra(EXTRA_AUTHENTICATION_DOCUMENT) as? AuthenticationDocument
            ?: throw IllegalArgumentException("[$EXTRA_AUTHENTICATION_DOCUMENT] is required")
        CatalogProfileViewModel.create(authDoc)
    }

    private lateinit var binding: CatalogProfileActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CatalogProfileActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = intent.getStringExtra(EXTRA_TITLE)
        }
        // Both actions receive the activity and return their result through state changes, not
        // directly.
        findViewById<TextView>(R.id.tv_disconnect).setOnClickListener { viewModel.onClickDisconnect(this) }
        findViewById<TextView>(R.id.tv_remove).setOnClickListener { viewModel.onClickRemove(this) }
        viewModel.state.observe(this) { state ->
            binding.progressBar.visibility =
                    if (state == CatalogProfileViewModel.UiState.Loading) View.VISIBLE else View.GONE
            // INVISIBLE rather than GONE keeps the content's space in the layout while loading.
            binding.llContent.visibility =
                    if (state == CatalogProfileViewModel.UiState.Loading) View.INVISIBLE else View.VISIBLE
            when (state) {
                CatalogProfileViewModel.UiState.Loading -> { } // Handled above
                is CatalogProfileViewModel.UiState.Browsing -> {
                    val json = state.json
                    // Parse the profile, reporting malformed JSON instead of crashing
                    val bean = try {
                        // The TypeToken gives Gson the full ProfileBean type. Any parse failure
                        // falls into the catch and yields null instead of ending the activity.
                        Gson().fromJson<ProfileBean>(json, object : TypeToken<ProfileBean>() {}.type)
                    } catch (e: Exception) {
                        Timber.e(e)
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("type", ProfileBean::class.simpleName ?: "?")
                            // Only the JSON length is attached to the crash report to help
                            // diagnose the parse failure.
                            setCustomKey("json_length", json.length)
                            recordException(e)
                        }
                        null
                    }
                    // If parsing failed, the views keep their earlier text and no message is shown
                    // here.
                    if (bean != null) {
                        findViewById<TextView>(R.id.tv_name).text = bean.name
                        findViewById<TextView>(R.id.tv_email).text = bean.email
                        // Null holds or loans leave their rows as they were. Otherwise the
                        // xofyavailable format is filled with available first, then total.
                        bean.holds?.let {
                            findViewById<TextView>(R.id.tv_holds).text =
                                    String.format(getString(R.string.xofyavailable), it.available, it.total)
                        }
                        bean.loans?.let {
                            findViewById<TextView>(R.id.tv_loans).text =
                                    String.format(getString(R.string.xofyavailable), it.available, it.total)
                        }
                    }
                }
                is CatalogProfileViewModel.UiState.Error -> {
                    // Only a generic parse-failure toast is shown, and the previous content stays
                    // visible.
                    ToastHelper.showLong(this, getString(R.string.datas_parse_failed))
                }
                is CatalogProfileViewModel.UiState.Disconnected -> {
                    // After disconnecting, only the disconnect action is hidden. The remove action
                    // stays available.
                    findViewById<TextView>(R.id.tv_disconnect).visibility = View.GONE
                }
                is CatalogProfileViewModel.UiState.Removed -> {
                    // A removed catalog has no profile to show, so the screen closes.
                    finish()
                }
            }
        }
        // Starts the load that produces the Loading state and then the Browsing or Error state
        // handled above.
        viewModel.loadProfileData(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow closes this screen rather than going to a parent activity.
        finish()
        return true
    }

}
