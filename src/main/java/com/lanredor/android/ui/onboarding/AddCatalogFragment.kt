/*
 * An onboarding step that offers to add a catalog from the configured source. It shows the
 * configured image when there is one. The primary action opens CatalogRegistryActivity for the
 * source URL, and the view model refreshes its state when that activity returns RESULT_OK or when
 * the user skips.
 */
package com.lanredor.android.ui.onboarding

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import com.lanredor.android.R
import com.lanredor.android.bean.config.Onboarding
import com.lanredor.android.ui.catalogs.CatalogRegistryActivity
import com.lanredor.android.utils.delegates.parcelableArg
import org.jetbrains.anko.dimen
import java.net.URL

class AddCatalogFragment: BaseStepFragment(R.string.add_a_library, R.string.add_a_library_body) {
    companion object AddCatalogFragmentFactory {
        /**
         * The fragment is built with no constructor arguments, and config is assigned afterwards
         * through the delegated property.
         */
        fun newInstance(config: Onboarding.AddCatalog): AddCatalogFragment {
            return AddCatalogFragment().apply {
                this.config = config
            }
        }
    }

    private var config: Onboarding.AddCatalog by parcelableArg()


    /**
     * This is registered as a property initializer, before the fragment is created, as
     * registerForActivityResult requires. Any result other than RESULT_OK, such as a cancel,
     * leaves the step where it is.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            viewModel.refreshState()
        }
    }


    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        val context = requireContext()
        // When imageId returns null, no view is added and the container stays empty.
        config.imageId(context)?.let {
            val imageView = ImageView(context).apply {
                id = View.generateViewId()
                setImageResource(it)
                scaleType = ImageView.ScaleType.FIT_CENTER
                val padding = context.dimen(R.dimen.activity_horizontal_margin)

                setPadding(padding, padding, padding, padding)
                layoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            container.addView(imageView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPrimaryAction(R.string.add) {
            // Does nothing when the fragment is no longer attached to an activity.
            val activity = getActivity() ?: return@setPrimaryAction
            // URL(config.source) throws MalformedURLException if the source is not a well-formed
            // URL.
            resultLauncher.launch(
                CatalogRegistryActivity.createIntent(activity, URL(config.source))
            )
        }
        // Skipping refreshes the state the same way a successful add does, with no result to
        // check.
        setSecondaryAction(R.string.skip) {
            viewModel.refreshState()
        }
    }
}
