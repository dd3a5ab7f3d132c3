/*
 * Shows the saved catalogs in a grid and offers a floating button for adding catalogs or opening a
 * library list, depending on which sources the branding config declares. onCreateView subscribes
 * to the presenter's catalog stream. CatalogsObserver copies each emission into `catalogs`, loads
 * authentication documents, then submits the list to the adapter. Row actions from the adapter go
 * to ItemActionListener, which runs presenter calls in the lifecycle coroutine scope, showing the
 * progress bar and a result toast. The add and edit dialog checks title and URL and adds a scheme
 * if needed before anything is saved.
 */
package com.lanredor.android.ui.catalogs

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.util.Patterns
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.config.Source
import com.lanredor.android.binding.FragmentCatalogsBinding
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.presenter.CatalogContract
import com.lanredor.android.presenter.impl.CatalogPresenterImpl
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.ui.catalogs.actions.CatalogActionListener
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.MyFab
import com.gordonwong.materialsheetfab.MaterialSheetFab
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener
import java.util.Date
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Link

class CatalogsFragment : BaseFragment<CatalogPresenterImpl>(),
    CatalogContract.CatalogView {
    /**
     * Built only by setupSheetActions, so it stays null when the button has a single direct
     * action; the click handlers therefore use safe calls.
     */
    private var sheet:MaterialSheetFab<MyFab>?=null
    /**
     * The link of the first Source.Link in the branding sources, or null; null hides the libraries
     * entry and makes openLibraries do nothing.
     */
    var librariesLink: Link? = null
    private val actionListener=ItemActionListener()
    /**
     * Rows report their actions to actionListener, so every row action ends up in
     * ItemActionListener.
     */
    private val adapter=ViewBinderListAdapter<Catalog,CatalogItemViewBinder.ViewHolder>(CatalogItemViewBinder(actionListener))
    /**
     * Shared by the observer, which replaces its contents, and by onRemoveCatalog, which removes
     * from it; refreshCatalogs hands this same list to the adapter.
     */
    var catalogs= mutableListOf<Catalog>()
    /**
     * Each access binds again to the loading page's content view, so the binding can only be read
     * once that view exists; the `!!` throws before then.
     */
    private val binding get() = FragmentCatalogsBinding.bind(loadingPage!!.contentView!!)

    companion object {

        fun newInstance() =
            CatalogsFragment()
    }

    override val layoutResId: Int get() = R.layout.fragment_catalogs

    /**
     * Turns the button into a sheet with one entry per source type; every entry closes the sheet
     * before acting.
     */
    private fun setupSheetActions() {
        val sheetColor = resources.getColor(R.color.sheetBgColor)
        val fabColor = resources.getColor(R.color.colorPrimary)
        sheet = MaterialSheetFab(
            binding.myFab,
            binding.fabSheet,
            binding.overlay,
            sheetColor,
            fabColor
        )
        sheet!!.setEventListener(object : MaterialSheetFabEventListener() {
            override fun onShowSheet() {}

            override fun onSheetHidden() {}
        })
        binding.calibreText.setOnClickListener {
            sheet?.hideSheet()

        }
        binding.dropboxText.setOnClickListener {
            sheet?.hideSheet()
        }
        binding.googleDriveText.setOnClickListener {
            sheet?.hideSheet()
        }
        binding.addUrlText.setOnClickListener {
            sheet?.hideSheet()
            showCatalogDialog(true,null)
        }
        binding.librariesText.setOnClickListener {
            sheet?.hideSheet()
            openLibraries()
        }
    }

    override fun initData() {
        presenter = CatalogPresenterImpl()
    }

    /**
     * Also called from onConfigurationChanged, so the column count is recomputed on rotation. Any
     * exception is only printed, which can leave the views partly set up.
     */
    override fun initViews() {
        try {
            requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.catalogs)
            var isTablet=ScreenUtils.getInstance(requireActivity()).isTablet()
            // Tablets and landscape screens show two columns
            var isWide= isTablet || ScreenUtils.getInstance(requireActivity()).isLandscape()
            // For example, a phone in portrait gets one column, and the same phone rotated to
            // landscape gets two.
            val numColumns=if(isWide) 2 else 1
            binding.recyclerView.layoutManager= GridLayoutManager(requireActivity(),numColumns)
            binding.recyclerView.itemAnimator= DefaultItemAnimator()
            binding.recyclerView.adapter=adapter
            val brandingConfig=BrandingConfig.get(requireContext())

            val sources=brandingConfig.features.catalogs.sources
            // Decision table for the button. [Key("user")] alone makes the button open the add
            // dialog. [Link] alone makes it open the libraries directly. Both sources, or a
            // non-empty list with neither, build the sheet. In the last case the libraries entry
            // is hidden.
            sources.takeIf {
                it.isNotEmpty()
            }?.let { list->
                val linkSource= list.find { it is Source.Link }
                librariesLink=(linkSource as? Source.Link)?.link
                binding.librariesText.visibility=if(librariesLink != null) View.VISIBLE else View.GONE
                // Only a Source.Key whose value is exactly "user" counts; other keys are ignored
                // here.
                val hasUserSource= list.find { it is Source.Key && it.value == "user"} != null
                if(hasUserSource && librariesLink == null) {
                    binding.overlay.visibility=View.GONE
                    binding.revealLayout.visibility=View.GONE
                    binding.myFab.setOnClickListener {
                        showCatalogDialog(true,null)
                    }
                }else if(!hasUserSource && librariesLink!= null) {
                    binding.overlay.visibility=View.GONE
                    binding.revealLayout.visibility=View.GONE
                    binding.myFab.setOnClickListener {
                        openLibraries()
                    }
                } else {
                    setupSheetActions()
                }
            } ?: run {
                // No source then no UI
                binding.overlay.visibility=View.GONE
                binding.revealLayout.visibility=View.GONE
                binding.myFab.visibility=View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the OPDS browser at the configured link's href; without a link nothing happens.
     */
    fun openLibraries() {
        librariesLink?.let {
            OPDSActivity.Launcher.start(requireActivity(),it.href,null)
        }
    }

    /**
     * isAdd true builds a new Catalog on OK. false edits the given catalog in place. With isAdd
     * false and a null catalog, the fields stay empty and no validation listener is attached.
     */
    fun showCatalogDialog(isAdd:Boolean,catalog: Catalog?) {
        val dlg=MaterialDialog(requireActivity())
        dlg.customView(R.layout.add_catalog)
        dlg.positiveButton(R.string.ok)
        dlg.negativeButton(R.string.cancel,click = { dialog -> dialog.dismiss() })
        // The dialog is shown before its custom view is read, so the EditText lookups below find
        // the inflated fields.
        dlg.show()
        var customView=dlg.getCustomView()
        var edtTitle=customView.findViewById<EditText>(R.id.edt_title)
        var edtUrl=customView.findViewById<EditText>(R.id.edt_url)
        if(!isAdd) {
            catalog?.let {
                edtTitle.setText(it.name)
                edtUrl.setText(it.href)
                // Replacing the button's click listener means the dialog stays open on invalid
                // input; it is dismissed only on the success branch.
                dlg.getActionButton(WhichButton.POSITIVE).setOnClickListener {
                    var title=edtTitle.text.toString().trim()
                    var url=edtUrl.text.toString().trim()
                    // Checks run in order: empty title, then empty URL, then the normalized URL
                    // against Patterns.WEB_URL. Only the first failure is toasted.
                    if (TextUtils.isEmpty(title)) {
                        ToastHelper.showShort(
                            requireActivity(),
                            requireActivity().resources.getString(R.string.name_cannot_be_empty)
                        )
                    }else if (TextUtils.isEmpty(url)) {
                        ToastHelper.showShort(
                            requireActivity(),
                            requireActivity().resources.getString(R.string.url_cannot_be_empty)
                        )
                    }else if (!Patterns.WEB_URL.matcher(normalizeUrl(url)).matches()) {
                        ToastHelper.showShort(
                            requireActivity(),
                            requireActivity().resources.getString(R.string.url_valid_failed)
                        )
                    }else {
                        // The original Catalog object is mutated before the update call, so the
                        // adapter's instance already holds the new values even if the update then
                        // fails.
                        catalog.name=title
                        catalog.href=normalizeUrl(url)
                        catalog.updated=Date()
                        actionListener.onRefreshCatalog(catalog)
                        dlg.dismiss()
                    }
                }
            }
        }else {
            dlg.getActionButton(WhichButton.POSITIVE).setOnClickListener {
                var title=edtTitle.text.toString().trim()
                var url=edtUrl.text.toString().trim()
                if (TextUtils.isEmpty(title)) {
                    ToastHelper.showShort(
                        requireActivity(),
                        requireActivity().resources.getString(R.string.name_cannot_be_empty)
                    )
                }else if (TextUtils.isEmpty(url)) {
                    ToastHelper.showShort(
                        requireActivity(),
                        requireActivity().resources.getString(R.string.url_cannot_be_empty)
                    )
                }else if (!Patterns.WEB_URL.matcher(normalizeUrl(url)).matches()) {
                    ToastHelper.showShort(
                        requireActivity(),
                        requireActivity().resources.getString(R.string.url_valid_failed)
                    )
                }else {
                    // type and description start as empty strings.
                    val newCatalog=Catalog(
                        name = title,
                        href = normalizeUrl(url),
                        type = "",
                        description = ""
                    )
                    actionListener.onAddCatalog(newCatalog)
                    dlg.dismiss()
                }
            }
        }

    }

    fun normalizeUrl(originalUrl:String):String {
        if(!originalUrl.startsWith("http://") && !originalUrl.startsWith("https://") && !originalUrl.startsWith("opds://"))
            return "http://${originalUrl}"
        return originalUrl
    }

    override fun loadData() {}


    /**
     * Submits the shared list itself, not a snapshot.
     */
    fun refreshCatalogs() {
        adapter.submitList(catalogs)
    }

    inner class CatalogsObserver:Observer<List<Catalog>> {
        /**
         * Runs only while the fragment is attached to an activity; otherwise the emission is
         * dropped.
         */
        override fun onChanged(list: List<Catalog>) {
            (activity)?.let {
                setState(1006)
                // The list is replaced at once, but the adapter sees it only after every
                // authentication document has been requested.
                catalogs.clear()
                catalogs.addAll(list)
                lifecycle.coroutineScope.launch {
                    // Load each catalog's authentication document before refreshing the list
                    list.forEach {catalog->
                        catalog.authenticationDocument(it)
                    }
                    refreshCatalogs()
                }
            }
        }
    }

    private inner class ItemActionListener:CatalogActionListener {
        /**
         * The progress bar is shown before the coroutine starts and hidden in finally, so it
         * clears on both success and failure.
         */
        override fun onRefreshCatalog(catalog: Catalog) {
            binding.progressBar.visibility=View.VISIBLE
            lifecycle.coroutineScope.launch {
                try {
                    // Reached from the edit dialog with the already-modified catalog.
                    presenter.updateCatalog(requireActivity(),catalog)
                    ToastHelper.showShort(
                        requireActivity(),
                        getString(R.string.update_successfully)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showShort(
                        requireActivity(),
                        getString(R.string.update_failed)
                    )
                } finally {
                    binding.progressBar.visibility=View.GONE
                }
            }
        }

        override fun onAuthenticationDocument(catalog: Catalog, document: AuthenticationDocument) {
            // Opens the profile screen for the catalog's authentication document, titled with the
            // catalog name.
            CatalogProfileActivity.launch(requireActivity(),document,catalog.name)
        }

        override fun onCatalogSelected(catalog: Catalog) {
            // Unlike add and refresh, the progress bar is toggled inside the coroutine. It is
            // hidden after the catch with no finally, so only exceptions caught here are covered.
            lifecycle.coroutineScope.launch {
                binding.progressBar.visibility=View.VISIBLE
                try {
                    presenter.clearCatalogCache(requireActivity(),catalog)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showLong(
                        requireContext(),
                        String.format(requireContext().resources.getString(R.string.url_open_error),500)
                    )
                }
                binding.progressBar.visibility=View.GONE
            }
        }

        override fun onAddCatalog(catalog: Catalog) {
            binding.progressBar.visibility=View.VISIBLE
            lifecycle.coroutineScope.launch {
                try {
                    // The local list is not changed here; new rows appear only when the catalog
                    // stream emits again.
                    presenter.saveCatalog(requireActivity(),catalog)
                    ToastHelper.showShort(
                        requireActivity(),
                        getString(R.string.add_successfully)
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showShort(
                        requireActivity(),
                        getString(R.string.add_failed)
                    )
                }finally {
                    binding.progressBar.visibility=View.GONE
                }

            }
        }

        override fun onEditCatalog(catalog: Catalog) {
            showCatalogDialog(false,catalog)
        }

        /**
         * No progress bar is shown for removal.
         */
        override fun onRemoveCatalog(catalog: Catalog) {
            lifecycle.coroutineScope.launch {
                try {
                    presenter.removeCatalog(requireActivity(),catalog)
                    ToastHelper.showShort(
                        requireActivity(),
                        getString(R.string.delete_successfully)
                    )
                    // Removal from the local list and the refresh happen only after the presenter
                    // call succeeds. remove matches by equals, so a catalog not equal to any entry
                    // leaves the list unchanged.
                    catalogs.remove(catalog)
                    refreshCatalogs()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showShort(
                        requireActivity(),
                        getString(R.string.delete_failed)
                    )
                }
            }
        }

        /**
         * Details reuse the edit dialog, so the user can change the catalog from here too.
         */
        override fun onShowDetails(catalog:  Catalog) {
            showCatalogDialog(false,catalog)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-runs initViews so the grid picks up the new column count.
        initViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=super.onCreateView(inflater, container, savedInstanceState)
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        // presenter must already be set when this runs.
        presenter.getCatalogs(requireContext()).asLiveData().observe(viewLifecycleOwner,CatalogsObserver())
        return view
    }
}
